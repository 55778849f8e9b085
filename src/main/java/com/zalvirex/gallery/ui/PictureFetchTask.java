/*
 * Fetches one album picture from a PictureFetcher on a shared pool of three threads. A non-null
 * bitmap is handed to onPostExecute through the shared Handler. A null bitmap calls fail() on the
 * worker thread and then posts networkOops to the album list activity's instance. The static
 * submit takes any AbstractPictureFetchTask, so other task kinds share the same pool and handler.
 */
package com.zalvirex.gallery.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.zalvirex.gallery.activity.KinAlbumListActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

class PictureFetchTask extends AbstractPictureFetchTask {

    private final PictureFetcher pictureFetcher;
    private final int position;
    /**
     * At most three fetches run at once, and further submissions wait in the pool's queue.
     */
    private static final ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * that thread must be the main thread for results to reach views safely.
     */
    static final Handler handler = new Handler();

    public PictureFetchTask(int position, ImageView imageView, ViewSwitcher viewSwitcher, PictureFetcher pictureFetcher) {
        super(imageView, viewSwitcher);
        this.position = position;
        this.pictureFetcher = pictureFetcher;

    }

    public boolean isCached() {
        return pictureFetcher.isCached(position);
    }

    public Bitmap doInBackground(Object... params) {

        return pictureFetcher.getBitmap(position);

    }

    public void submit() {
        submit(this);
    }

    public static void submit(final AbstractPictureFetchTask pictureFetchTask) {
        pool.submit(new Runnable() {
            public void run() {
                final Bitmap bitmap = pictureFetchTask.doInBackground();
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            pictureFetchTask.onPostExecute(bitmap);
                        }
                    });
                } else {
                    // Runs on the pool thread, not the UI thread.
                    pictureFetchTask.fail();
                    
                    handler.post(new Runnable() {
                        public void run() {
                            // Runs on the handler's thread and needs KinAlbumListActivity.instance
                            // to be set.
                            KinAlbumListActivity.instance.networkOops();
                        }
                    });

                }

            }
        });
    }
}
