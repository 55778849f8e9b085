/*
 * Checks push messages end to end under Robolectric. At start the app's registration id is stored
 * and sent to the site; afterwards, broadcasts shaped like C2DM receive intents from push drive
 * notifications. An upload notice, delivered as a new intent to the running activity, opens the
 * photo. A comment notice refreshes the open comments list and posts a second notification. The
 * site side is changed directly through a second user, and push is also used by EventsTest.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.domain.Album;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.PcType;
import com.zalvirex.gallery.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.Callable;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Push: registered with the site at start; a notice opens the photo; open comments refresh. */
    @Test
    public void pushNoticeOpensPhotoAndRefreshesComments() throws Exception {
        final KinAlbumListActivity activity = StartTest.start();
        Host.waitFor("the registration sent to the site", new Callable<Boolean>() {
            public Boolean call() {
                String id = activity.getSharedPreferences("C2DM", Context.MODE_PRIVATE).getString("registrationId", "");
                // The stored id must be non-empty and match what Boot reports, so a missing
                // registration never passes.
                return id.length() > 0 && id.equals(Boot.getC2dmRegistrationId(activity));
            }
        });

        // Bob's photo, made by another client
        User bob = Boot.getInstance().getApi().createUser();
        bob.getAlbums();
        Album album = (Album) bob.createPc("Bob's Party", PcType.MY_ALBUM, new Date(), "");
        final Long photoId = AlbumTest.upload(bob, album);

        push("upload", album.getId(), photoId);
        final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor("the notice", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(manager).getNotification(3) != null; // Notifier's first id
            }
        });
        Notification notice = shadowOf(manager).getNotification(3);
        assertTrue(shadowOf(notice).getContentTitle().toString().startsWith("Upload by "));
        // The notice's content intent goes to the running activity through onNewIntent, as a tap
        // on it would.
        new Instrumentation().callActivityOnNewIntent(activity, shadowOf(notice.contentIntent).getSavedIntent());
        Host.waitFor("the photo", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the comments button as well, since the photo screen's views can lag
                // behind getCurrentPicture.
                return activity.getCurrentPicture() != null && photoId.equals(activity.getCurrentPicture().getId())
                        && activity.findViewById(R.id.commentsButton) != null;
            }
        });

        activity.findViewById(R.id.commentsButton).performClick();
        Host.idle();
        final ListView comments = (ListView) activity.findViewById(R.id.comments);
        // No comments yet; Bob's comment goes to the site directly, so only the push can bring it
        // into the open list.
        assertEquals(0, comments.getCount());
        bob.getAlbum(album.getId()).getPicture(photoId).comment("Great party!");
        push("comment", album.getId(), photoId);
        Host.waitFor("the comment", new Callable<Boolean>() {
            public Boolean call() {
                return comments.getCount() == 1;
            }
        });
        // The second notice gets the next id and shows in quotes the text that push sends.
        assertEquals("'Great party!'", shadowOf(shadowOf(manager).getNotification(4)).getContentText().toString());
    }

    static void push(String type, Long albumId, Long photoId) throws Exception {
        // Every push carries the same text and author, and only type, album and photo vary; ids
        // are sent as strings, so a null id becomes the text null.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.zalvirex.gallery").putExtra("type", type).putExtra("text", "Great party!")
                .putExtra("albumId", String.valueOf(albumId)).putExtra("photoId", String.valueOf(photoId))
                .putExtra("authorName", "bob@people.test"));
        // Runs the receiver and the work it posts to the main looper before returning.
        Host.idle();
    }
}
