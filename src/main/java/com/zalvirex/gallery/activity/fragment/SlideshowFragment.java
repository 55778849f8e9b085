/*
 * Plays pictures one after another in a single ImageView, fading each out and the next in on a
 * timer driven by a main-thread Handler. onStart reads the delay from settings, takes a screen
 * wake lock, hides the status bar, starts a chain of background tasks that pre-warm the disk cache
 * one position at a time, shows the first picture and posts a PlayRunnable that reposts itself
 * every delayMillis. playPos tracks the next picture to show and fetchPos the picture being
 * pre-warmed, while the stop flag halts both chains. onPause sets stop, releases the wake lock and
 * drops the runnable so the next onStart posts a fresh one.
 */
package com.zalvirex.gallery.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.SettingsActivity;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.ui.Pc;
import com.zalvirex.gallery.ui.PictureFetcher;

public class SlideshowFragment extends KinFragment {
    private static final String TAG = "SlideshowFragment";

    /**
     * Static, so it is shared by every instance; onStart overwrites it with the settings speed in
     * seconds times 1000, e.g. 3 becomes 3000 ms, and a value of zero or less keeps onStart from
     * posting PlayRunnable.
     */
    private static int delayMillis = 2000;
    private PictureFetcher pictureFetcher;
    private PowerManager.WakeLock wakeLock;
    private Handler handler = new Handler();
    private boolean loop = true;
    /**
     * Checked by PlayRunnable.run and startNextFetch; set by a tap, onPause and stop(), and
     * cleared only in onStart.
     */
    private boolean stop = false;
    /**
     * Index of the next picture to show, so the picture on screen is playPos - 1 once playback has
     * begun.
     */
    private int playPos = 0;
    /**
     * Advanced only by PictureFetchTask.onPostExecute, so it stays 0 until the first pre-warm task
     * finishes.
     */
    private int fetchPos = 0;
    /**
     * Non-null while a chain is posted; rePostMe reposts only while it is non-null, so clearing it
     * in onPause ends the chain.
     */
    private Runnable playRunnable;
    private ImageView imageView;
    private SlideshowListener slideshowListener;
    private Pc pc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.slideshow, container, false);
        imageView = (ImageView) findViewById(R.id.slideImage);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pause
                stop = true;
                // playPos is already one past the displayed picture, e.g. while picture 4 is shown
                // playPos is 5, so the activity is told 4.
                kinActivity.whenSlideshowPaused(playPos - 1);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);

        // Relies on kinActivity being usable right after super.onAttach; the fetcher must exist
        // before onStart, which calls getBitmap.
        pictureFetcher = new PictureFetcher(activity, getPc(), true);
        slideshowListener = kinActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // Setting stop also keeps startNextFetch from queuing another pre-warm task, so that chain
        // ends after its current task.
        stop = true;
        releaseWakeLock();
        // the chain ends here, so that onStart posts a new one
        handler.removeCallbacks(playRunnable);
        playRunnable = null;

        kinActivity.showStatusBar();
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        stop = false;

        // Applied on each start, so a speed changed in settings takes effect on the next resume.
        SlideshowFragment.delayMillis = SettingsActivity.getSlideshowSpeed(getActivity()) * 1000;

        acquireWakeLock();

        // disable the title bar. The settings in the xml don't seem to take effect.
        kinActivity.hideStatusBar();

        // only if wasn't interrupted.
        if (fetchPos == 0) {
            startNextFetch();

            if (playPos == 0) {
                // The first picture is fetched and shown at once instead of waiting one delay for
                // PlayRunnable.
                Bitmap bitmap = pictureFetcher.getBitmap(playPos);
                setImageBitmap(playPos, bitmap);

                // maybe nothing else to do
                if (getSize() == 1) {
                    return;
                }

                // cache this first one
                putBitmapCache(0, bitmap);

                // Picture 0 is on screen, so the first timed step shows picture 1.
                playPos++;
            }
        }

        // The runnable is created and posted on each start; onPause drops it.
        if (playRunnable == null) {
            playRunnable = new PlayRunnable();
            if (delayMillis > 0) {
                handler.postDelayed(playRunnable, delayMillis);
            }
        }
    }

    private Integer getSize() {
        return getPc().getSize();
    }

    private void setImageBitmap(Integer position, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // The tag keeps the shown bitmap so the end of the next fade-out can recycle the one it
        // replaces.
        imageView.setTag(bitmap);
    }

    /**
     * Paired with releaseWakeLock, which is called from onPause, stop() and the end of a
     * non-looping pass.
     */
    private void acquireWakeLock() {
        Log.v(TAG, "acquireWakeLock()");

        // enables non-dimmed screen for a longer period of time.
        PowerManager pm = (PowerManager) kinActivity.getSystemService(Context.POWER_SERVICE);

        // very simple wake lock which keeps the screen on as long as the app is open.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Slideshow");

        wakeLock.acquire();
    }

    /**
     * Ends playback from outside: releases the wake lock, blocks further steps and notifies the
     * listener.
     */
    public void stop() {
        Log.d(TAG, "stop()");

        releaseWakeLock();
        stop = true;
        slideshowListener.whenSlideshowEnd();
    }

    private void releaseWakeLock() {
        Log.v(TAG, "releaseWakeLock()");

        // release the wakelock if we have it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void testBatteryDrain() {
        try {
            getUser().eventStream.doGet();
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * The transition takes about 600 ms: a 300 ms fade-out whose end swaps in picture playPos,
     * then a 300 ms fade-in; playPos advances only when the fade-out ends, not when run() calls
     * this.
     */
    private void startAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Bitmap oldBitmap = (Bitmap) imageView.getTag();

                Bitmap newBitmap = pictureFetcher.getBitmap(playPos);
                setImageBitmap(playPos, newBitmap);

                Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(300);
                fadeIn.setRepeatCount(0);
                fadeIn.setFillAfter(true);

                imageView.startAnimation(fadeIn);

                playPos++;

                // Recycled only after the new bitmap is set, so the view no longer draws the old
                // one.
                if (oldBitmap != null) {
                    oldBitmap.recycle();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        imageView.startAnimation(animation);
    }

    /** Called when an options item has been selected */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts one task at a time; each task's onPostExecute advances fetchPos and calls back here,
     * so positions are pre-warmed in order until stop is set or the last index is reached.
     */
    private void startNextFetch() {
        if (!stop) {
            if (getPc() != null) {
                if (fetchPos < getSize()) {
                    new PictureFetchTask(fetchPos).execute();
                }
            }
        }
    }

    /**
     * Keeps the last non-null Pc from the activity and falls back to it when the activity returns
     * null.
     */
    private Pc getPc() {
        Pc eva = kinActivity.getPc();
        if (eva != null) {
            pc = eva;
        }

        return pc;
    }

    private void putBitmapCache(int position, Bitmap bitmap) {
    }

    public static void setDelayMillis(int delayMillis) {
        SlideshowFragment.delayMillis = delayMillis;
    }

    public class PictureFetchTask extends AsyncTask<Object, Void, Bitmap> {
        private final int position;

        public PictureFetchTask(int position) {
            this.position = position;
        }

        /**
         * Only warms the disk cache and returns null; onPostExecute uses completion solely to
         * chain the next position.
         */
        @Override
        public Bitmap doInBackground(Object... args) {
            pictureFetcher.preWarmDisk(position);
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // With 5 pictures fetchPos climbs to 4 at most; after the task for position 4 finishes
            // nothing more is started.
            if (fetchPos < getSize() - 1) {

                fetchPos++;

                // proceed to next load
                startNextFetch();
            }
        }
    }

    private class PlayRunnable implements Runnable {

        @Override
        public void run() {
            // Read before startAnimation, so each step compares against the current picture count.
            Integer size = getSize();

            Log.v(TAG, "run: fetch: " + fetchPos + ", play: " + playPos);

            if (!stop) {
                // The animation reads playPos only when the fade-out ends, 300 ms later, so the
                // checks below see the value from before this step.
                startAnimation();

                // Past the last picture, or with no delay, the pass ends; the wake lock is
                // released when the slideshow does not loop.
                if ((playPos < size) && (delayMillis > 0)) {
                    rePostMe();
                } else {
                    Log.v(TAG, "reached end");

                    if (loop) {
                        // Reset happens before the fade-out just started ends, so with 3 pictures
                        // the run that finds playPos 3 ends up showing picture 0 and leaves
                        // playPos at 1.
                        playPos = 0;
                        rePostMe();
                    } else {
                        releaseWakeLock();
                        Log.d(TAG, "whenSlideshowEnd");
                        slideshowListener.whenSlideshowEnd();
                    }
                }
            }
        }

        /**
         * Posts again only while the fragment still holds a chain, so a run after onPause does not
         * restart playback.
         */
        private void rePostMe() {
            if (playRunnable != null) {
                handler.postDelayed(playRunnable, delayMillis);
            }
        }

    }

}
