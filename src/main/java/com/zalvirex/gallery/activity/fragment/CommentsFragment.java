/*
 * Shows the likes and comments of the activity's current picture, with a like toggle and a comment
 * field that opens the entry screen. The picture's permissions decide whether the like button and
 * comment field are enabled. Toggling a like runs in a progress task. On success it sets the
 * button image and notifies the list adapter. Like and comment push updates call refresh() only
 * when they concern the picture shown here. refresh() then runs invalidate(), which clears the
 * picture's cached comments, in the background and repaint(), which rebuilds the adapter,
 * afterwards.
 */
package com.zalvirex.gallery.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.PushUpdateListener;
import com.zalvirex.gallery.analytics.omniture.OmTracker;
import com.zalvirex.gallery.domain.PhotoIdable;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.permissions.Permissions;
import com.zalvirex.gallery.ui.PictureInteractionAdapter;

public class CommentsFragment extends KinFragment implements PushUpdateListener, PhotoIdable {

    private PictureInteractionAdapter interactionAdapter;
    private ListView comments;
    private ImageView likeButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.comments, container, false);
        likeButton = (ImageView) findViewById(R.id.likeButton);
        EditText commentText = (EditText) findViewById(R.id.commentText);
        likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flipLiked();
                }
            });
        // The field is not typed into here; a tap opens the separate comment entry screen.
        commentText.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    kinActivity.showCommentsEntry();
                }

            });


        Permissions permissions = getPicture().getPermissions();
        likeButton.setEnabled(permissions.create(Permissions.ObjectType.LIKE));
        commentText.setEnabled(permissions.create(Permissions.ObjectType.COMMENT));

        comments = (ListView) findViewById(R.id.comments);
        // If building the adapter throws, the trace is printed and the list is left without an
        // adapter.
        try {
            interactionAdapter = new PictureInteractionAdapter(kinActivity, getPicture(), R.id.comments);
            comments.setAdapter(interactionAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Picture picture = getPicture();
        if (picture != null) {
            // A picture counts as liked when isLiked() returns anything non-null.
            setLikeButtonImage(picture.isLiked()!=null);
        }
        return view;
    }

    private void flipLiked() {
        boolean liked = getPicture().isLiked()!=null;
        OmTracker.trackPage(liked ? "m:Unlike Photo" : "m:Like Photo", this.getUser());
        AsyncTask<Object, Object, Boolean> at = new AsyncProgressTask<Boolean>(liked ? "UnLiking..." : "Liking...") {
                                             @Override
                                             protected Boolean doInBackground(Object... params) {
                                                 Boolean result = null;
                                                 try {
                                                     // The like field of flipLiked()'s result gives the
                                                     // state after the toggle; any exception leaves the
                                                     // result null.
                                                     result = getPicture().flipLiked().like;
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }
                                                 return result;
                                             }

                                             @Override
                                             protected void onPostExecute(Boolean likedNow) {
                                                 // A null result skips both the image change and the
                                                 // adapter refresh in
                                                 // AsyncProgressTask.onPostExecute.
                                                 if (likedNow != null) {
                                                     super.onPostExecute(likedNow);
                                                     setLikeButtonImage(likedNow);
                                                 }
                                             }
                                         };
        at.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    /**
     * Binds ProgressTask to the host activity and notifies the interaction list of changes after
     * each task completes.
     */
    private abstract class AsyncProgressTask<R> extends ProgressTask<R> {

        public AsyncProgressTask(String progressText) {
            super(kinActivity, progressText);
        }

        @Override
        protected void onPostExecute(R r) {
            super.onPostExecute(r);
            interactionAdapter.notifyDataSetChanged();
        }
    }

    private Picture getPicture() {
        return kinActivity.getCurrentPicture();
    }

    @Override
    public void invalidate() {
            // Unlike the base version, this does not set the invalidated flag, so onResume will
            // not call update() for this fragment.
            getPicture().clearPictureComments();
    }

    @Override
    public void repaint() {
        // A new adapter is built rather than notified so it reads the picture afresh after
        // invalidate() cleared its comments.
        interactionAdapter = new PictureInteractionAdapter(kinActivity, getPicture(), R.id.comments);
        comments.setAdapter(interactionAdapter);
    }


    @Override
    public void likeEvent(KinAlbumListActivity.PushUpdate pushUpdate) {
        invalidateIfPictureChanged(pushUpdate);
    }

    @Override
    public void commentEvent(KinAlbumListActivity.PushUpdate pushUpdate) {
        invalidateIfPictureChanged(pushUpdate);
    }

    private void invalidateIfPictureChanged(PhotoIdable pushUpdate) {
        // Updates for other photos are ignored; matching is left to PhotoIdable.Matcher, comparing
        // this fragment's photo id with the update's.
        if (PhotoIdable.Matcher.equals(this, pushUpdate)) {
            refresh();
        }
    }

    @Override
    public Long getPhotoId() {
            return getPicture().getPhotoId();
    }

    /**
     * Both callers pass a non-null value, so unboxing likedNow is safe here; true selects
     * like_deselected_48 and false like_selected_48.
     */
    public void setLikeButtonImage(Boolean likedNow) {
        likeButton.setImageResource(likedNow ? R.drawable.like_deselected_48 : R.drawable.like_selected_48);
    }
}
