/*
 * Loads an album off the UI thread from the first holder passed to execute. The progress dialog
 * field exists for subclasses such as AlbumAsyncTask, which dismiss it when the result arrives.
 */
package com.zalvirex.gallery.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvirex.gallery.domain.Album;
import com.zalvirex.gallery.domain.Eva;

public class BaseAlbumAsyncTask extends AsyncTask<Eva, Void, Album> {
    protected ProgressDialog pd;

    public BaseAlbumAsyncTask() {

    }

    public BaseAlbumAsyncTask(ProgressDialog pd) {
        this.pd = pd;
    }

    @Override
    protected Album doInBackground(Eva... eva) {
        Album album = null;
        try {
            Log.d(getClass().getSimpleName(), "doInBackground");
            // Only eva[0] is read. Calling execute with no arguments raises
            // ArrayIndexOutOfBoundsException, which is caught here, so the task returns null.
            album = eva[0].getAlbum();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return album;
    }
}
