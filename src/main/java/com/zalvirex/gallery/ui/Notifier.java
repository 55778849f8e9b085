/*
 * Builds an auto-cancelling notification with a fresh id for each call, so notices stack rather
 * than replace one another. The short overload falls back to the app's launch intent.
 */
package com.zalvirex.gallery.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalvirex.gallery.R;

/** Posts a status-bar notice; a tap opens the given intent, or else the app. */
public class Notifier {
    // Id 2 is UploadService's foreground notice.
    private static int nextId = 3;

    public static void notifyUser(Context ctx, CharSequence text, CharSequence title, CharSequence ticker) {
        // getLaunchIntentForPackage can return null, and then the notice opens nothing.
        notifyUser(ctx, text, title, ticker, ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
    }

    public static void notifyUser(Context ctx, CharSequence text, CharSequence title, CharSequence ticker, Intent intent) {
        int id = nextId++;
        Notification.Builder builder = new Notification.Builder(ctx)
                .setSmallIcon(R.drawable.ic_hdpi_hippiepix)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (intent != null) {
            // Adds a boolean "Notification" extra to the caller's own intent object.
            intent.putExtra("Notification", true);
            // The id doubles as the request code, keeping each notice's PendingIntent separate.
            // FLAG_UPDATE_CURRENT puts the latest extras into a matching one.
            builder.setContentIntent(PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
