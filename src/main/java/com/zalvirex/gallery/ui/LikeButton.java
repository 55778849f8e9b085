/*
 * A button that toggles the current user's like on a picture, showing "Like" or "Unlike" and
 * optionally refreshing a separate count label. A click disables it and runs an AnnotateAsyncTask
 * with the liked state at click time. When the task returns a non-null flip for the picture still
 * shown, the local state is inverted and the texts redrawn. The button is re-enabled and the
 * listener is told of the result either way. The click listener is installed on attach, and
 * replaceButton swaps an existing Button for one of these at the same index in its parent.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvirex.gallery.activity.AnnotateAsyncTask;
import com.zalvirex.gallery.domain.Annotation;
import com.zalvirex.gallery.domain.Picture;

public class LikeButton extends Button {

    private final TextView likeCountTextView;
    private final CommentButton.InteractionListener<Annotation.Flip> interactionListener;
    private Picture picture;
    private boolean likedByUser;

    public LikeButton(Context context, Picture picture, TextView likeCountTextView, CommentButton.InteractionListener interactionListener) {
        super(context);
        this.likeCountTextView = likeCountTextView;
        this.interactionListener = interactionListener;
        setPicture(picture);
    }

    /**
     * The old button must have a ViewGroup parent, since its index there is where the new button
     * goes. Layout params and text size are carried over.
     */
    public static LikeButton replaceButton(Button oldbutton,
                                           Picture picture, TextView likeCountView,
                                           CommentButton.InteractionListener interactionListener) {
        ViewGroup parent = (ViewGroup) oldbutton.getParent();
        int index = parent.indexOfChild(oldbutton);
        parent.removeView(oldbutton);
        LikeButton newButton = new LikeButton(oldbutton.getContext(), picture, likeCountView, interactionListener);
        newButton.setLayoutParams(oldbutton.getLayoutParams());
        // getTextSize returns pixels, so setting it back in COMPLEX_UNIT_PX keeps the exact size.
        newButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldbutton.getTextSize());
        parent.addView(newButton, index);
        return newButton;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Installed each time the view attaches, replacing any earlier listener, so clicks are
        // handled only once the button is in a window.
        setOnClickListener();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Needs a current picture, because the sibling is looked up from it.
     */
    public void setPicture(int pictureNumber) {
        setPicture(picture.getSibling(pictureNumber));
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
        // Any non-null result from isLiked counts as liked.
        likedByUser = picture.isLiked() != null;
        updateText();
    }

    private void updateText() {
        setText(likedByUser ? "Unlike" : "Like");
        if (likeCountTextView != null) {
            // Shows the picture's annotation count. A count of 3 gives "3 likes".
            likeCountTextView.setText(String.valueOf(picture.getAnnotations().getCount()) + " likes");
        }
        setEnabled(true);
    }

    private boolean isSelected(final Picture picture) {
        // Pictures are matched by id with equals, so the current picture must have a non-null id.
        return this.picture.getId().equals(picture.getId());
    }

    private void setOnClickListener() {
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    // Disabled so a second click cannot start another task while this one runs.
                    setEnabled(false);

                    new AnnotateAsyncTask(null, picture, likedByUser) {
                        @Override
                        protected void onPostExecute(Annotation.Flip result) {
                            // a failed flip (null) leaves the state as it was
                            if (result != null) {
                                // The state changes only on a non-null result and only when
                                // isSelected still matches the picture by id.
                                updateIfStillOnSamePicture();
                            }
                            setEnabled(true);

                            // Called even when result is null, so the listener must accept a null
                            // flip.
                            interactionListener.afterInteraction(result);
                        }

                        private void updateIfStillOnSamePicture() {
                            if (isSelected(picture)) {
                                super.onPostExecute(null);
                                LikeButton.this.likedByUser = !LikeButton.this.likedByUser;
                                updateText();
                            }
                        }
                    }.execute();
                } catch (Exception e) {
                    // Exceptions thrown while creating or starting the task are only printed.
                    e.printStackTrace();
                }
            }
        });
    }

}
