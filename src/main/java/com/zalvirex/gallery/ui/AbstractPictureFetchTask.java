/*
 * Base class for loading a bitmap in the background into one ImageView. Subclasses supply
 * doInBackground. On the UI thread, the result is set on the view and the optional ViewSwitcher
 * steps back one child.
 */
package com.zalvirex.gallery.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public abstract class AbstractPictureFetchTask extends AsyncTask<Object, Void, Bitmap> {
    protected final ImageView imageView;
    protected final ViewSwitcher viewSwitcher;

    public AbstractPictureFetchTask(ImageView imageView, ViewSwitcher viewSwitcher) {
        this.imageView = imageView;
        this.viewSwitcher = viewSwitcher;
    }

    @Override
    public abstract Bitmap doInBackground(Object... params);

    @Override
    public void onPostExecute(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        if (viewSwitcher != null) {
            viewSwitcher.showPrevious();
        }
    }

    /**
     * This is the failure path: it steps the switcher back without touching the image.
     */
    public void fail() {
        if (viewSwitcher != null) {
            viewSwitcher.showPrevious();
        }
    }
}
