/*
 * Deprecated screen that creates an album from a typed name. onCreate loads the current user, and
 * pressing Enter in the name field starts a CreateEvaAsyncTask. That task shows a blocking
 * progress dialog as soon as it is built and calls createEva off the UI thread. It then dismisses
 * the dialog and opens the detail screen for the new Eva. The static createAlbum overloads let
 * other code reuse the same flow with its own user, name and activity.
 */
package com.zalvirex.gallery.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.intent.AlbumDetailIntention;

@Deprecated
public class NewAlbumActivity extends Activity {
    private User user;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newalbum);

        try {
            // If loading fails, the exception is only printed and user stays null. A later
            // createAlbum then fails inside doInBackground, where the exception is caught and
            // gives null, so the progress dialog shows briefly and no screen opens.
            this.user = Boot.getInstance().user(this);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        final EditText edittext = (EditText) findViewById(R.id.newname);
        edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                boolean result = false;

                // Only the key-down of Enter creates the album and consumes the event. The key-up
                // and every other key return false, so the EditText still handles them.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    /* create new album on enter key press */
                    final String name = edittext.getText().toString();
                    createAlbum(user, name, NewAlbumActivity.this);
                    result = true;
                }

                return result;
            }
        });
    }

    public static void createAlbum(final User user, final String name, final Activity context) {
        final CreateEvaAsyncTask t = new CreateEvaAsyncTask(user, name, context);
        createAlbum(t);
    }

    public static void createAlbum(final CreateEvaAsyncTask t) {
        // An AsyncTask can be executed only once, so the task passed here must be fresh; executing
        // the same task twice throws IllegalStateException.
        t.execute();
    }

    public static class CreateEvaAsyncTask extends AsyncTask<Void, Void, Eva> {
        private final User user;
        private final String name;
        private final Activity context;
        private final ProgressDialog pd;

        public CreateEvaAsyncTask(final User user, final String name, final Activity context) {
            this.user = user;
            this.name = name;
            this.context = context;
            // The progress dialog appears in the constructor, not in onPreExecute, so the task
            // must be built on the UI thread with a live Activity. The dialog is indeterminate and
            // not cancelable, and it stays until onPostExecute.
            this.pd = ProgressDialog.show(context, null, "Creating " + name, true, false, null);
        }

        @Override
        protected Eva doInBackground(final Void... voids) {
            Eva result = null;
            try {
                // A null result stands for failure: any exception from createEva is printed and
                // leaves result null.
                result = this.user.createEva(this.name, null, null);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Eva result) {
            // Dismissed on the UI thread before the detail screen starts; a failed creation opens
            // no detail screen.
            this.pd.dismiss();
            if (result != null) {
                new AlbumDetailIntention(this.context, result).start();
            }
        }
    }
}
