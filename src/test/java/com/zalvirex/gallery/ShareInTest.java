/*
 * Simulates another app sending two JPEG pictures with ACTION_SEND_MULTIPLE and launching the app
 * with that intent. The test waits for the toast that asks for a group, creates a group album and
 * selects it, which starts the upload queue screen. The shared queue helper builds that screen
 * from the intent the list recorded. It then pumps the main looper until the screen finishes, so
 * callers can inspect both its list and what it started.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zalvirex.gallery.activity.AlbumDetailActivity;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.UploadActivity;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.domain.PcType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import device.Pictures;
import site.PhotoSite;
import start.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareInTest {

    /** Pictures another app sends go, through the queue screen, into the group album tapped. */
    @Test
    public void sentPicturesUploadIntoTheGroupChosen() throws Exception {
        PhotoSite.start();
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg");
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<Uri>(Arrays.asList(Pictures.take("a.jpg", 800, 600), Pictures.take("b.jpg", 640, 480))));
        final KinAlbumListActivity activity = (KinAlbumListActivity) Host.launch(send);
        Host.waitFor("the prompt", new Callable<Boolean>() {
            public Boolean call() {
                return "Tap a group album to upload to".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // doNewGroup returns a Pc; the cast to Eva relies on the GROUP type requested.
        Eva group = (Eva) activity.doNewGroup("Party", PcType.GROUP, null, null);
        // Selecting a group while sent pictures are pending starts the queue screen instead of
        // opening the album.
        activity.onSelected(group);
        UploadActivity queue = queue(activity);
        assertEquals(2, queue.getListAdapter().getCount());
        // A finished queue starts the album detail screen; the intent is popped here.
        assertEquals(AlbumDetailActivity.class.getName(),
                shadowOf(queue).getNextStartedActivity().getComponent().getClassName());
        // Both pictures reached the group album, so its size is 2.
        assertEquals(2, group.getAlbum().getSize().intValue());
        // Building row 0 with no convert view gives a fresh row. Its cancel button removes that
        // entry, so the count drops from 2 to 1.
        queue.getListAdapter().getView(0, null, null).findViewById(R.id.cancelButton).performClick();
        assertEquals(1, queue.getListAdapter().getCount());
    }

    /** The queue screen the activity started, once it has uploaded and finished. */
    static UploadActivity queue(Activity from) throws Exception {
        final UploadActivity queue = Robolectric.buildActivity(UploadActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // Runs the work that setup() posted before the polling starts.
        Host.idle();
        Host.waitFor("the upload", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the paused main looper clock forward by one second. Without
                // that, delayed posts such as the one that finishes the screen would never run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return queue.isFinishing();
            }
        });
        return queue;
    }
}
