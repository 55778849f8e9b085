/*
 * Simulates a camera-button broadcast, then a new picture in the camera folder. It waits for a
 * notice offering to upload the picture, whose tap opens KinAlbumListActivity.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalvirex.gallery.activity.KinAlbumListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import device.Pictures;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** After the camera button, a new picture in the camera folder is offered with a notice that opens the app. */
    @Test
    public void cameraButtonOffersTheNewPicture() throws Exception {
        StartTest.start();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("android.intent.action.CAMERA_BUTTON"));
        // Lets the broadcast be handled before the picture appears.
        Host.idle();
        // A 640 x 480 picture file named IMG_0001.jpg.
        Pictures.take("IMG_0001.jpg", 640, 480);
        final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor("the notice", new Callable<Boolean>() {
            public Boolean call() {
                // Scans all posted notices, since others may be up too, and picks the one by its
                // text.
                for (Notification n : shadowOf(notices).getAllNotifications()) {
                    if ("Upload to HippiePix?".equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                        // Checked inside the poll: the notice's content intent must name the list
                        // activity, so a tap opens the app.
                        assertEquals(KinAlbumListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
