/*
 * Loads an image from a URI into an ImageView in the background. The view's tag records which URI
 * the view shows or is loading. fireAsyncLoad skips the work when the tag already equals the URI,
 * sets the tag before starting, and on completion sets the bitmap only if the tag still equals
 * that URI. This way a view that was asked for another URI in the meantime keeps its newer
 * request. The instance form binds one view to the same static method.
 */
package com.zalvirex.gallery.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

public class MementoImageView {
    private static final String TAG = "MementoImageView";
    protected final ImageView imageView;

    public MementoImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void set(String objIconUri) throws IOException {
        fireAsyncLoad(this.imageView, objIconUri);
    }

    public static void fireAsyncLoad(final ImageView imageView, final String objIconUri) {
        if (null == objIconUri) {
            // A null URI clears the image at once and starts no load.
            imageView.setImageBitmap(null);
        } else {
            if (isDifferent(imageView, objIconUri)) {
                // Set before the task starts, so repeated calls for the same URI while it loads
                // are treated as hits and start nothing.
                imageView.setTag(objIconUri);
                new AsyncTask<Void, Void, Bitmap>(){
                    protected Bitmap doInBackground(Void... params) {
                        Bitmap bitmap;
                        try {
                            // currentThreadTimeMillis counts this thread's CPU time, not
                            // wall-clock time, so time spent waiting on the network is not
                            // included.
                            long startTime = SystemClock.currentThreadTimeMillis();
                            bitmap = PictureFetcher.fetchAndCacheBitmap(imageView.getContext(), objIconUri);
                            long endTime = SystemClock.currentThreadTimeMillis();
                            Log.v(TAG, "Async Thread time: "+(endTime-startTime));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure the view keeps whatever image it already had.
                            bitmap = null;
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        if (bitmap != null) {
                            if (!isDifferent(imageView, objIconUri)) {
                                imageView.setImageBitmap(bitmap);
                                imageView.setTag(objIconUri);
                            }
                        }
                    }
                }.execute();
            } else {
                Log.v(TAG, "hit: " + objIconUri);
            }
        }
    }

    protected static boolean isDifferent(ImageView imageView, String objIconUri) {
        // The URI must be non-null. A view with no tag always counts as different.
        return !objIconUri.equals(imageView.getTag());
    }


}
