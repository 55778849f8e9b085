/*
 * Counts the activities that are currently running and uses that count to start the shared
 * GoogleAnalyticsTracker when the first one starts and stop it when the last one ends.
 * startActivity raises the count and then records a page view, and endActivity dispatches queued
 * hits and then lowers the count. One instance is created lazily on the first getInstance(Context)
 * call, using the key from Boot and a 30-second dispatch interval. Calls to startActivity and
 * endActivity need to be paired, or the tracker is stopped early or never stopped.
 */
package com.zalvirex.gallery.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zalvirex.gallery.domain.Boot;

/** Starts the GA tracker with the first running activity and stops it after the last one. */
public class GoogleAnalyticsSessionManager {
    public static final String GA_NAC_TEST_KEY = "UA-00000000-0";
    private static final String TAG = "GoogleAnalyticsSessionManager";
    /**
     * Set once by getInstance(Context) and never replaced; getInstance() returns null until that
     * has happened.
     */
    protected static GoogleAnalyticsSessionManager INSTANCE;

    protected String apiKey;
    /**
     * An Integer so that null can select the start overload that takes no interval; only the
     * two-argument constructor leaves it null.
     */
    protected Integer dispatchIntervalSecs;
    protected Context context;
    /**
     * The number of startActivity calls not yet matched by endActivity; the tracker runs exactly
     * while this is above zero.
     */
    protected int activityCount = 0;

    protected GoogleAnalyticsSessionManager(String apiKey, int dispatchIntervalSecs, Context context) {
        this.apiKey = apiKey;
        this.dispatchIntervalSecs = dispatchIntervalSecs;
        this.context = context;
    }

    protected GoogleAnalyticsSessionManager(String apiKey,Context context) {
        this.apiKey = apiKey;
        this.context = context;

    }

    public static void startActivity(Application app, String activityName) {
        Log.d(TAG, "startActivity");

        // The count goes up before trackPageView so that the tracker has already been started when
        // the first page view is recorded.
        getInstance(app).incrementActivityCount();

        GoogleAnalyticsTracker.getInstance().trackPageView(activityName);

    }

    public static void endActivity(Application app) {
        // Dispatch comes before the decrement because a decrement to zero stops the tracker, and
        // queued hits would then go unsent.
        GoogleAnalyticsTracker.getInstance().dispatch();
        getInstance(app).decrementActivityCount();

    }


    public void incrementActivityCount() {
        // Only the step from 0 to 1 starts the tracker and sets its custom variables; later
        // activities just add to the count.
        if (activityCount == 0) {
            Log.d(TAG, "Starting GA Tracker");
            if (dispatchIntervalSecs == null) {
                GoogleAnalyticsTracker.getInstance().start(apiKey, this.context);
            }
            else {
                GoogleAnalyticsTracker.getInstance().start(apiKey, dispatchIntervalSecs, this.context);
            }
            GoogleAnalyticsTracker.getInstance().setDebug(true);
            GoogleAnalyticsTracker.getInstance().setCustomVar(1, "platform", "Android", 1);
            GoogleAnalyticsTracker.getInstance().setCustomVar(2, "appVersion", "2.03", 1);

            Log.d(TAG, "Started GA Tracker");
        }
        activityCount++;
    }

    public void decrementActivityCount() {
        // Clamped at zero, so an extra endActivity with a count of 0 leaves it at 0 and calls stop
        // again instead of going negative.
        activityCount = Math.max(activityCount - 1, 0);

        if (activityCount == 0) {
            GoogleAnalyticsTracker.getInstance().stop();
        }
    }

    public static GoogleAnalyticsSessionManager getInstance(Context application) {
        if (INSTANCE == null) {
            Log.d(TAG, "Instantiating GA SessionManager");

            // The context and key from the first call are kept for good; any context passed in
            // later calls is ignored.
            INSTANCE = new GoogleAnalyticsSessionManager(Boot.getInstance().getGaKey(), 30, application);
        }

        return INSTANCE;
    }

    public static GoogleAnalyticsSessionManager getInstance() {
        return INSTANCE;
    }
}
