/*
 * Keeps the picture given to show and opens a text dialog. On OK it posts the comment in an
 * AsyncTask, then refreshes the hosting album list screen.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.domain.Picture;

/** Asks for a comment and posts it on the picture off the main thread. */
public class CommentDialog extends SimpleTextDialog {
    private Picture picture;

    public CommentDialog(Context context) {
        super(context);
    }

    public void show(Picture picture) {
        // Must be set before the dialog's OK runs, because ok reads it from the background task.
        this.picture = picture;
        build("Add Comment", "", "").show();
    }

    @Override
    protected void ok(final String commentText) {
        // As on the comment entry screen, an empty text posts nothing.
        if (commentText.length() == 0) return;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                picture.comment(commentText);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // Only a KinAlbumListActivity host is refreshed; under any other context the
                // comment is still posted.
                if (context instanceof KinAlbumListActivity) {
                    ((KinAlbumListActivity) context).invalidateActiveFragment();
                }
            }
        }.execute();
    }
}
