/*
 * Marks objects whose data can be loaded on demand. The nested Loader calls ensureLoaded in the
 * background under a "Loading..." ProgressTask when needed and then calls onDone.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;

import com.zalvirex.gallery.activity.fragment.ProgressTask;

public interface Loadable {
    public boolean isLoaded();

    public void ensureLoaded();

    abstract class Loader {
        public void execute(Context context, final Loadable loadable) {
            // For a null or already loaded object, onDone runs synchronously on the caller's
            // thread before execute returns.
            if (loadable == null || loadable.isLoaded()) {
                onDone();
            } else {

                new ProgressTask(context, "Loading...") {

                    protected Object doInBackground(Object... params) {
                        loadable.ensureLoaded();
                        return null;
                    }

                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // Runs after the ProgressTask's own completion handling.
                        Loader.this.onDone();
                    }
                }.execute();
            }
        }

        protected abstract void onDone();
    }
}
