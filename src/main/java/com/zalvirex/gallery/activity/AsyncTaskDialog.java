/*
 * Runs the wrapped AsyncTask with the text passed to ok as its only parameter. A second ok on the
 * same task throws IllegalStateException, because an AsyncTask executes only once.
 */
package com.zalvirex.gallery.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.zalvirex.gallery.ui.SimpleTextDialog;

public class AsyncTaskDialog extends SimpleTextDialog {
    private AsyncTask asyncTask;
    public AsyncTaskDialog(Context context, AsyncTask asyncTask) {
        super(context);
        this.asyncTask = asyncTask;
    }

    @Override
    protected void ok(String s) {
        asyncTask.execute(s);
    }
}
