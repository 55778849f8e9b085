/*
 * Turns page views and events into Omniture hits, queues them in memory and sends them in batches.
 * The static trackPage and trackEvent methods act only through the most recently constructed
 * OmTracker, do nothing before one exists, and print any exception instead of throwing it. Each
 * call becomes a Track that stores its timestamp when it is queued. The constructor starts a loop
 * on a Handler: after each 60-second delay an AsyncTask sends and clears the queue off the main
 * thread and then schedules the next run. add and purge synchronize on the tracker, so tracks
 * added while a batch is being sent wait until it finishes. The Page, OneTimePage and Event
 * constants name what is sent.
 */
package com.zalvirex.gallery.analytics.omniture;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zalvirex.gallery.activity.bits.OneTimeThing;
import com.zalvirex.gallery.domain.PcType;
import com.zalvirex.gallery.domain.User;
import com.omniture.AppMeasurement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@SuppressWarnings("ClassWithTooManyMethods")
public class OmTracker {
    private static final String TAG = "OmTracker";
    /**
     * Passed as the disabled flag for the thumbnail pages, so trackPage(Context, OneTimePage,
     * User) drops them.
     */
    public static final boolean DISABLED = true;

    /**
     * The wait after a purge finishes before the next purge begins, so the real period is 60 s
     * plus the time spent sending.
     */
    public static final long DELAY_MILLIS = 60000;

    public static class Page {
        public final String pageName;
        public final boolean oneTime;
        /**
         * When true, trackPage returns before checking or marking the page's one-time state.
         */
        public final boolean disabled;

        public Page(String pageName) {
            this(pageName, false, false);
        }

        @SuppressWarnings("SameParameterValue")
        public Page(String pageName, boolean oneTime, boolean disabled) {
            this.pageName = pageName;
            this.oneTime = oneTime;
            this.disabled = disabled;
        }
    }

    public static class OneTimePage extends Page {
        public final OneTimeThing oneTimeThing;

        public OneTimePage(String tag, String pageName) {
            super(pageName, true, false);
            oneTimeThing = new OneTimeThing(tag);
        }

        public OneTimePage(String tag, String pageName, boolean disabled) {
            super(pageName, true, disabled);
            oneTimeThing = new OneTimeThing(tag);
        }
        /**
         * trackPage sends only when this returns false; the answer comes from the OneTimeThing
         * built from the tag, which the four tab pages share as "firstTab".
         */
        public boolean isDone(Context context) {
            return oneTimeThing.checkAndSetDone(context);
        }
    }

    public static class Event {
        public final String pageName;
        public final String events;

        public Event(String pageName, String events) {
            this.pageName = pageName;
            this.events = events;
        }
    }

    public static final String M_APPLICATION_OPEN = "m:Application:Open";

    public static final Event M_JOIN_SUCCESSFUL = new Event("m:Join Successful", "event10");
    public static final Event M_LOGIN_SUCCESSFUL = new Event("m:Join Successful", "event9");

    public static final String M_ERROR_UNCAUGHT = "m:Error:Uncaught";
    public static final String M_ERROR_NOTIFICATION_FAILED_TO_REGISTER = "m:Error:Notification:Failed to Register";

    public static final String M_ADD_COMMENT = "m:Add Comment";
    public static final String M_LIKE_PHOTO = "m:Like Photo";
    public static final String M_UNLIKE_PHOTO = "m:Unlike Photo";

    public static final String M_HOME_NEW_USER_JOIN = "m:Home:New User:Join";
    public static final String M_HOME_NEW_USER_LOGIN = "m:Home:New User:Login";
    public static final String M_HOME_NEW_USER_ANONYMOUS = "m:Home:New User:Anonymous";

    public static final String M_ALBUM_LIST_GROUP_ALBUM_MEMBER_LIST = "m:Album List:Group Album:Member List";
    public static final String M_ALBUM_LIST_ALBUM_PHOTO_COMMENTS = "m:Album List:Album:Photo:Comments";

    public static final String M_SHARE_REDEEM_GROUP_ALBUM = "m:Share Redeem:Group Album";
    public static final String M_SHARE_REDEEM_FRIENDS_ALBUM = "m:Share Redeem:Friends Album";

    // Pages tracked only once
    public static final OneTimePage M_ALL_ALBUMS_TAB = new OneTimePage ("firstTab", "m:All Albums Tab");
    public static final OneTimePage M_MY_ALBUMS_TAB = new OneTimePage ("firstTab", "m:My Albums Tab");
    public static final OneTimePage M_GROUPS_ALBUMS_TAB = new OneTimePage ("firstTab", "m:Groups Albums Tab");
    public static final OneTimePage M_FRIENDS_ALBUMS_TAB = new OneTimePage ("firstTab", "m:Friends Albums Tab");

    public static final OneTimePage M_THUMBNAIL_MY_ALBUMS = new OneTimePage ("firstThumbs", "m:Thumbnail My Albums", DISABLED);
    public static final OneTimePage M_THUMBNAIL_GROUP_ALBUMS = new OneTimePage ("firstThumbs", "m:Thumbnail Group Albums", DISABLED);
    public static final OneTimePage M_THUMBNAIL_FRIENDS_ALBUMS = new OneTimePage ("firstThumbs", "m:Thumbnail Friends Albums", DISABLED);
    /**
     * Any PcType not listed matches no case, so nothing is tracked; the three listed pages are all
     * disabled, so trackPage drops them as well.
     */
    public static void trackAlbumPage(PcType pcType, User user, Context context) {
        switch (pcType) {
            case MY_ALBUM:
                trackPage(context, M_THUMBNAIL_MY_ALBUMS, user);
                break;
            case FRIENDS_ALBUM:
                trackPage(context, M_THUMBNAIL_FRIENDS_ALBUMS, user);
                break;
            case GROUP:
                trackPage(context, M_THUMBNAIL_GROUP_ALBUMS, user);
                break;
        }
    }

    public static final Event M_UPLOAD_STARTED = new Event("m:Upload:Started", "event12");
    public static final Event M_UPLOAD_CANCELLED = new Event("m:Upload:Cancelled", "event61");
    public static final Event M_UPLOAD_COMPLETED = new Event("m:Upload:Completed", "event13");
    public static final Event M_UPLOAD_FAILED = new Event("m:Upload:Failed", "event75");

    public static final Event M_SHARE_EMAIL = new Event("m:Share:Email", "event73");
    public static final Event M_SHARE_SMS= new Event("m:Share:SMS", "event73");
    public static final Event M_SHARE_FACEBOOK = new Event("m:Share:Facebook", "event73");
    public static final Event M_SHARE_ADD_THIS = new Event("m:Share:AddThis", "event73");

    public static final Event M_PLAY_SLIDESHOW = new Event("m:Play Slideshow", "event11");

    public static final Event M_CREATE_GROUP_ALBUM = new Event("m:Create Album:Group Album", "event71");
    public static final Event M_CREATE_MY_ALBUM = new Event("m:Create Album:My Album", "event72");

    private static OmTracker instance = null;
    /**
     * The measurement object that Track uses both for its timestamp and for sending, which is why
     * Track is an inner class.
     */
    private AppMeasurement s = null;
    /**
     * Guarded by this tracker's monitor through add and purge; it is filled by tracking calls and
     * emptied by purge.
     */
    private List<Track> tracks = new ArrayList<Track>();

    private Handler handler;

    public OmTracker(Application application, boolean debug) {
        // Static tracking calls go to whichever OmTracker was constructed last.
        instance = this;
        s = new AppMeasurement(application);
        s.debugTracking = true;
        // The debug flag picks the report suite that all hits from this tracker go to.
        s.account = debug ? "REPORT_SUITE_DEV_PLACEHOLDER" : "REPORT_SUITE_PROD_PLACEHOLDER";
        s.trackingServer ="metrics.example"; //$NON-NLS-1$

        // The no-argument Handler binds to the constructing thread's Looper, so the tracker has to
        // be built on a thread that has one, such as the main thread.
        handler = new Handler();

        // Starts the purge loop, so the first batch is sent about 60 s after construction.
        postDelayed(new BackgroundPurgeRunnable());
    }

    public static void trackPage(Context context, OneTimePage page, User user) {
        try {
            // The disabled check comes before isDone, so a disabled page never uses up its
            // one-time state; a null user throws here and the catch only prints it.
            if (instance != null && !page.disabled && !page.isDone(context)) {
                instance.doTrackPage(page.pageName, !user.isAnon(), user.getUserid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackPage(String page, User user) {
        try {
            // Only this overload checks user for null; with a null user nothing is queued.
            if (instance != null && user != null) {
                instance.doTrackPage(page, !user.isAnon(), user.getUserid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(Event event, User user) {
        try {
            if (instance != null) {
                // A null user throws inside the try, so the event is dropped and the stack trace
                // printed.
                instance.doTrackEvent(event, !user.isAnon(), user.getUserid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only queues the page view; nothing goes over the network until the next purge.
     */
    public void doTrackPage(String pageName, boolean loggedIn, Long userId) {
        add(new Track(pageName, loggedIn, userId));
    }

    public void doTrackEvent(Event event, boolean loggedIn, Long userId) {
        add(new Track(event.pageName, event.events, loggedIn, userId));
    }

    private synchronized void add(Track track) {
        tracks.add(track);
    }

    /**
     * Sends in queue order while holding the lock, so add blocks during a batch; if a send throws,
     * clear is skipped and every track, including ones already sent, stays queued for the next
     * run.
     */
    private synchronized void purge() {
        for (Track t : tracks) {
            t.send();
        }
        tracks.clear();
    }

    private void postDelayed(Runnable runnable) {
        handler.postDelayed(runnable, DELAY_MILLIS);
    }

    private class BackgroundPurgeRunnable implements Runnable {
        @Override
        public void run() {
            // Runs the sends on a background thread so network calls do not block the main thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        purge();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Scheduling again only after the task ends means purge runs never overlap.
                    postDelayed(BackgroundPurgeRunnable.this);
                }
            }.execute();
        }
    }

    class Track {
        private final String pageName;
        private final String events;
        private final boolean loggedIn;
        private final Long userId;
        /**
         * s.getTime() divided by 1000 and rounded down, e.g. 1234567 becomes 1234; it is taken
         * when the track is queued, not when it is sent.
         */
        private final int timestamp;

        public Track(String pageName, boolean loggedIn, Long userId) {
            this(pageName, null, loggedIn, userId);
        }

        Track(String pageName, String events, boolean loggedIn, Long userId) {
            this.pageName = pageName;
            this.events = events;
            this.loggedIn = loggedIn;
            this.userId = userId;
            timestamp = (int) Math.floor(s.getTime() / 1000.0);
        }

        public void send() {
            // Hashtable rejects null values, so events is added only when present and pageName
            // must be non-null.
            Hashtable overrides = new Hashtable();
            overrides.put("pageName", pageName);
            if (events != null) {
                overrides.put("events", events);
            }

            overrides.put("timestamp", String.valueOf(timestamp));

            overrides.put("prop4", pageName);
            // Joins login state and page, e.g. "Anonymous:m:Like Photo".
            overrides.put("prop16",(loggedIn ? "Logged_in:" : "Anonymous:") + pageName);

            // Anonymous hits can have no user id; prop15 and eVar15 are then left out.
            if (userId != null) {
                String userIdString = String.valueOf(userId);
                overrides.put("prop15", userIdString);
                overrides.put("eVar15", userIdString);
            }

            s.track(overrides);
        }
    }
}
