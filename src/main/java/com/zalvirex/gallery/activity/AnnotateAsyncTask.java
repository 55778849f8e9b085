/*
 * Flips a picture's liked state on a background thread with flipLiked and returns the resulting
 * flip. If the call throws, the exception is printed and the result is null. picture is protected
 * so that a subclass can reach it from an overridden onPostExecute, which does nothing here.
 */
package com.zalvirex.gallery.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvirex.gallery.domain.Annotation;
import com.zalvirex.gallery.domain.Picture;

public class AnnotateAsyncTask extends AsyncTask<Void, Void, Annotation.Flip> {
    private final ProgressDialog pd;
    protected final Picture picture;
    private final boolean liked;

    public AnnotateAsyncTask(ProgressDialog pd, Picture picture, boolean liked) {
        this.pd = pd;
        this.picture = picture;
        this.liked = liked;
    }

    @Override
    protected Annotation.Flip doInBackground(Void... voids) {
        // Stays null if flipLiked throws, so onPostExecute receives null when the flip fails.
        Annotation.Flip like = null;
        try {
            Log.d("AnnotateAsyncTask", "starting");
            like = picture.flipLiked();
            Log.d("AnnotateAsyncTask", "done");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return like;
    }

    @Override
    protected void onPostExecute(Annotation.Flip like) {
    }
}
