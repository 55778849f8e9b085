/*
 * Takes C2DM broadcasts. A REGISTRATION broadcast sends the new id to the server for the current
 * user and stores it in the "C2DM" preferences when the server replies. A RECEIVE broadcast turns
 * a comment, like or upload message into a notification that opens the photo, and records an
 * analytics event. ensureRegistered is the entry point: with no stored id it asks the platform for
 * one, and the answer comes back here as REGISTRATION; with a stored id it resends that id once
 * per process, on the shared single-thread executor. registeredThisRun and the stored preference
 * together decide which path runs.
 */
package com.zalvirex.gallery.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zalvirex.gallery.domain.Api;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Email;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.intent.PhotoIntention;
import com.zalvirex.gallery.ui.Notifier;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMReceiverOld extends BroadcastReceiver {

    public static final String TAG = "C2DMReceiver";
    /**
     * Static, so it lasts only as long as the process; it is set only after a non-null server
     * reply, so a failed resend is tried again on the next ensureRegistered call.
     */
    public static boolean registeredThisRun = false;
    /**
     * Created lazily by getPool and shared by every caller in the process.
     */
    private static ScheduledExecutorService pool;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        // Any action other than these two is ignored.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            handleMessage(context, intent);
        }
    }

    /**
     * The checks run in order: an error wins over an unregistered flag, which wins over an id. If
     * the user lookup or the post throws, the exception is printed and nothing is stored, so a
     * later ensureRegistered asks for an id again.
     */
    private void handleRegistration(final Context context, Intent intent) {
        Log.d(TAG, "handleRegistration");
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        if (error != null) {
            Log.e(TAG, "Registration failed: " + error);
        } else if (intent.getStringExtra("unregistered") != null) {
            Log.d(TAG, "Unregistered");
        } else if (registrationId != null) {
            Log.d(TAG, "Registered: " + registrationId);
            try {
                User user = Boot.getInstance().user(context);
                JSONObject response = sendRegistrationId(context, user, registrationId);
                if (response != null) {
                    rememberRegistrationId(context, registrationId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs ensureRegistered on the shared pool ten seconds later, off the receiver's thread.
     */
    private void scheduleRegistration(final Context context) {
        getPool().schedule(new Callable<Void>() {
            public Void call() throws Exception {
                ensureRegistered(context);
                return null;
            }
        }, 10, TimeUnit.SECONDS);

    }

    /**
     * commit writes synchronously under the key that ensureRegistered reads, so the next check
     * finds the id and takes the resend path.
     */
    private void rememberRegistrationId(Context context, String registrationId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("C2DM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("registrationId", registrationId);
        edit.commit();
        Log.d(TAG, "Stored Registration: " + registrationId);
    }

    /**
     * Example: a user id of 42 posts to mobile/register/c2dm/user/42 with the id, app name and
     * version as fields. A null result means not registered to both callers.
     */
    private static JSONObject sendRegistrationId(Context context, User user, String registrationId) throws IOException, JSONException, ApiException {
        Api api = Boot.getInstance().getApi();
        String url = "mobile/register/c2dm/user/" + user.getUserid();
        JSONObject json = api.post(url,
                user,
                "MobileRegistration",
                new Pair<String, String>("registrationId", registrationId),
                new Pair<String, String>("appName", "HippiePix"),
                new Pair<String, String>("appVersion", Boot.getInstance().getVersionString(context))
        ).getJsonObject();
        Log.d(TAG, "sendRegistrationId: " + json);
        return json;
    }

    // Parses a numeric id from a message extra, falling back to 0 when absent or malformed.
    private static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            // A missing extra also ends here, since Long.parseLong(null) throws
            // NumberFormatException, so an absent albumId becomes 0.
            return 0L;
        }
    }

    private void handleMessage(Context context, Intent intent) {
        Log.d(TAG, "Received Message: " + intent);
        String msgType = intent.getStringExtra("type");
        String commentText = intent.getStringExtra("text");
        String albumIdString = intent.getStringExtra("albumId");
        String photoIdString = intent.getStringExtra("photoId");
        CharSequence authorName = Email.getFloweryName(intent.getStringExtra("authorName"));
        String photoCaption = intent.getStringExtra("photoCaption");
        long albumId = parseId(albumIdString);
        long pictureId = parseId(photoIdString);

        Log.d(TAG, "commentText: " + commentText);
        Log.d(TAG, "albumId: " + albumId);
        Log.d(TAG, "pictureId: " + pictureId);

        // Types are matched ignoring case; a null or unknown type produces no notification and no
        // event. A missing text or caption shows up as the word null in the message.
        if ("comment".equalsIgnoreCase(msgType)) {
            Notifier.notifyUser(context, "'" + commentText + "' on " + photoCaption,
                    "Comment by " + authorName,
                    "New HippiePix Comment",
                    PhotoIntention.createIntent(context, albumId, pictureId));
            // The user lookup's result is not kept; a failure is only printed and the analytics
            // event is still sent.
            try {
                Boot.getInstance().user(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The comment text itself is the event label; likes and uploads send an empty label.
            GoogleAnalyticsTracker.getInstance().trackEvent("Notification", "comment", commentText, 0);
        } else if ("like".equalsIgnoreCase(msgType)) {
            Notifier.notifyUser(context, "'" + authorName + "' likes " + photoCaption,
                    "Like by " + authorName,
                    "New HippiePix Like",
                    PhotoIntention.createIntent(context, albumId, pictureId));
            GoogleAnalyticsTracker.getInstance().trackEvent("Notification", "like", "", 0);
        } else if ("upload".equalsIgnoreCase(msgType)) {
            Notifier.notifyUser(context, "'" + authorName + "' uploaded " + photoCaption,
                    "Upload by " + authorName,
                    "New HippiePix Upload",
                    PhotoIntention.createIntent(context, albumId, pictureId));
            GoogleAnalyticsTracker.getInstance().trackEvent("Notification", "upload", "", 0);
        }
    }

    public static void ensureRegistered(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("C2DM", Context.MODE_PRIVATE);
        final String registrationId = sharedPreferences.getString("registrationId", null);
        if (registrationId == null) {
            Log.d(TAG, "Registering");
            Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            // The PendingIntent names this app to the registration service, and sender names the
            // account the push messages come from.
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
            registrationIntent.putExtra("sender", "push-sender@example.com");
            context.startService(registrationIntent);
            Log.d(TAG, "Register Intent sent");
        } else {
            Log.d(TAG, "Already Registered: " + registrationId);
            if (!registeredThisRun) {
                // Exceptions thrown inside the Callable are kept in the returned Future, which is
                // dropped, so a failure is silent and registeredThisRun stays false.
                getPool().submit(new Callable<Void>() {
                    public Void call() throws Exception {
                        User user = Boot.getInstance().user(context);
                        JSONObject response = sendRegistrationId(context, user, registrationId);
                        if (response != null) {
                            registeredThisRun = true;
                        }
                        return null;
                    }
                });
            }
        }
    }

    /**
     * One thread runs every task, so resends and delayed registrations run one at a time in the
     * order they were queued.
     */
    public static ScheduledExecutorService getPool() {
        if (pool == null) {
            pool = Executors.newSingleThreadScheduledExecutor();
        }
        return pool;
    }

}
