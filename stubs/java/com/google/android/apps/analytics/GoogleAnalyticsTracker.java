// Stand-in for the Google Analytics for Android (v1) tracker: it keeps what it is given in
// memory, one line per call in hits, and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void start(String accountId, Context context) {
        hits.add("start " + accountId);
    }

    public void start(String accountId, int dispatchPeriod, Context context) {
        hits.add("start " + accountId + " " + dispatchPeriod);
    }

    /**
     * Ignored here; the real tracker turns on debug logging.
     */
    public void setDebug(boolean debug) {
    }

    public void setCustomVar(int index, String name, String value, int scope) {
        hits.add("var " + index + " " + name + "=" + value + " " + scope);
    }

    public void trackPageView(String page) {
        hits.add("page " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        hits.add("event " + category + "/" + action + "/" + label + "/" + value);
    }

    /**
     * Does nothing, unlike the real tracker, which sends the queued hits. A dispatch period passed
     * to start likewise sets up no automatic sending.
     */
    public void dispatch() {
    }

    /**
     * Only recorded here; the real tracker would end its session.
     */
    public void stop() {
        hits.add("stop");
    }
}
