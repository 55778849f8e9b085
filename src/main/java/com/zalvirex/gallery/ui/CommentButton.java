/*
 * Button that lets the user add a comment to the current picture. A click opens a text dialog, the
 * confirmed text is posted off the UI thread, and the listener is then told about the new comment.
 * The picture field is the state shared by the click handler, the background task and the result
 * check, and setPicture can change it while a post is still running. The click listener is
 * attached only once the view is attached to a window.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalvirex.gallery.domain.Comment;
import com.zalvirex.gallery.domain.Picture;

public class CommentButton extends Button {

    private final InteractionListener interactionListener;
    private Picture picture;

    public CommentButton(Context context, Picture picture, InteractionListener interactionListener) {
        super(context);
        this.interactionListener = interactionListener;
        setPicture(picture);
    }

    /**
     * Swaps an existing button for a CommentButton at the same child index, copying its layout
     * params and text size. The button must already have a ViewGroup parent, otherwise the parent
     * lookup fails.
     */
    public static CommentButton replaceButton(Button button, Picture picture, InteractionListener interactionListener) {
        ViewGroup parent =(ViewGroup)button.getParent();
        int index = parent.indexOfChild(button);
        parent.removeView(button);
        CommentButton commentButton = new CommentButton(button.getContext(), picture, interactionListener);
        commentButton.setLayoutParams(button.getLayoutParams());
        // getTextSize returns pixels, so the size is set in pixel units to match exactly.
        commentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize());
        parent.addView(commentButton, index);
        return commentButton;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setOnClickListener();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setPicture(int pictureNumber) {
        // Resolves a sibling of the current picture, so a picture must already be set.
        setPicture(picture.getSibling(pictureNumber));
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
        updateText();
    }

    private void updateText() {
        // The label never changes; this call mainly re-enables the button after a post completes.
        setText("Add Comment");
        setEnabled(true);
    }

    private boolean isSelected(final Picture picture) {
        return this.picture.getId().equals(picture.getId());
    }

    private void setOnClickListener() {
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final SimpleTextDialog simpleTextDialog = new SimpleTextDialog(getContext()) {
                    @Override
                    protected void ok(String commentText) {
                        addComment(commentText);
                    }
                };
                simpleTextDialog.build("Add Comment", "", "").show();
            }
        });
    }

    private void addComment(final String commentText) {
        // The button stays disabled while the post runs, so a second tap cannot send a duplicate;
        // onPostExecute re-enables it.
        setEnabled(false);
        new AsyncTask<Picture, Comment, Comment>() {
            @Override
            protected void onPostExecute(Comment comment) {
                setEnabled(true);
                // A null result is dropped, and so is a comment whose picture is no longer the one
                // set here because setPicture changed it in the meantime. In both cases the
                // listener is not notified.
                if (comment != null && comment.getPicture().equals(picture)) {
                    super.onPostExecute(null);
                    updateText();
                    interactionListener.afterInteraction(comment);
                }
            }

            @Override
            protected Comment doInBackground(Picture... params) {
                // Runs off the UI thread on the picture handed over when the comment was
                // confirmed, not the one shown when it runs.
                return params[0].comment(commentText);
            }
        }.execute(picture);
    }

    public interface InteractionListener<T> {
        void afterInteraction(T interaction);
    }
}
