/*
 * Screen for writing a comment on the activity's current picture. Done hides the keyboard. If the
 * text is non-empty, it posts the comment in a background progress task, invalidates the user's
 * event stream, and then goes back. If the text is empty, it just goes back. Cancel and the back
 * button, where present, hide the keyboard and go back without posting.
 */
package com.zalvirex.gallery.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.analytics.omniture.OmTracker;
import com.zalvirex.gallery.ui.ImageView3D;

public class CommentEntryFragment extends KinFragment {

    private static final String TAG = "CommentEntryFragment";
    ImageView3D backButton;
    Button doneButton;
    Button cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.comment_entry, container, false);
        // Done, cancel and back all route through kinActivity.backClick, so leaving this screen is
        // decided by the activity.
        doneButton = (Button) findViewById(R.id.okButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        backButton = (ImageView3D) findViewById(R.id.backButton);
        final EditText commentText = (EditText) findViewById(R.id.commentText);
        doneButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    hideKeyboard();
                    // Empty text is treated as a request to leave, not as an error.
                    if (commentText.getText().toString().length() > 0) {
                        addComment(commentText);
                    } else {
                        kinActivity.backClick(v);
                    }
                }

            });
        cancelButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    cancelEntry();
                }

            });
        // findViewById returns null when the inflated layout has no view with this id, so the back
        // button is optional.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        cancelEntry();
                    }

                });
        }
        return view;
    }


    private void cancelEntry() {
        hideKeyboard();
        // cancelButton is passed as the clicked view whichever control triggered the cancel.
        kinActivity.backClick(cancelButton);
    }

    private void hideKeyboard() {
        // No focused view means there is no window token to hide the keyboard from, so nothing is
        // done.
        if (kinActivity.getCurrentFocus() != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) kinActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(kinActivity.getCurrentFocus()
                                                 .getWindowToken(),
                                                 InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private void addComment(final EditText commentTextEdit) {
        final String commentText = commentTextEdit.getText().toString();
        // The length is checked again here, so an empty comment is never posted even if this
        // method gains other callers.
        if (commentText.length() > 0) {
            OmTracker.trackPage("m:Add Comment", this.getUser());
            // When the network check fails, nothing is posted and the typed text stays in the
            // field.
            if (kinActivity.checkNetwork()) {
                // The field is cleared before the task starts; the comment itself lives on in the
                // captured commentText string.
                commentTextEdit.setText("");
                new ProgressTask<Object>(kinActivity, "Posting Comment") {
                    @Override
                    protected Object doInBackground(Object... params) {
                        kinActivity.getCurrentPicture().comment(commentText);
                        // The event stream is invalidated after posting so it is fetched again
                        // with the new comment.
                        getUser().getEventStream().invalidate();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // The screen closes only after the post task has finished.
                        kinActivity.backClick(doneButton);
                    }
                }.execute();
            }
        }
    }
}
