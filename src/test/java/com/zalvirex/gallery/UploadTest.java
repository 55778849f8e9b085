/*
 * Runs the whole upload flow from the start of the app. The app is launched, two pictures are
 * placed on the device, a new album is created and selected, and both pictures are picked in the
 * grid and sent. The shared helper leaves the activity and album in fields and returns the queue's
 * summary view. One test lets the queue run to the end and checks the album, the notifications and
 * the resized width; the other cancels everything from the queue screen.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.fragment.PcFragment;
import com.zalvirex.gallery.domain.PcType;
import com.zalvirex.gallery.ui.Pc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.Callable;

import device.Pictures;
import site.PhotoSite;
import start.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
    /**
     * Set by chooseAndUpload and read by the tests afterwards.
     */
    private KinAlbumListActivity activity;
    private Pc album;

    /** Pictures chosen on the device are resized, uploaded with progress, and shown in the album; none is reported failed. */
    @Test
    public void chosenPicturesUploadIntoTheAlbum() throws Exception {
        // The summary view is captured before the queue finishes, so it keeps its last progress
        // text.
        final TextView summary = chooseAndUpload();
        Host.waitFor("the album again", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the paused main looper by one second so the upload's delayed
                // posts run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.grid);
                // A visible plus button means the album screen is back. The album and its grid
                // must both hold 2 pictures.
                return activity.findViewById(R.id.plusButton) != null && album.getSize() == 2
                        && grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        // The last progress text shown may be for the first or the second picture.
        assertTrue(summary.getText().toString().matches("Uploading [12] of 2 photos"));
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf turns a missing ticker into "null", so notifications without a ticker
            // pass.
            assertFalse("Upload Failed!".equals(String.valueOf(n.tickerText)));
        }
        // Of the two uploads, the wider one is 1600 wide; the pictures were 2000 and 300 wide on
        // the device.
        assertEquals(1600, Math.max(album.getPictureAt(0, false).getWidth(), album.getPictureAt(1, false).getWidth()));
    }

    /** The queue's cancel button stops every upload and goes back to the album. */
    @Test
    public void cancelStopsTheQueue() throws Exception {
        ((ViewGroup) chooseAndUpload().getParent()).getChildAt(2).performClick(); // "Cancel All"
        // Cancelling empties the binder's upload queue.
        assertTrue(activity.getBinder().getQueue().isEmpty());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.root) instanceof PcFragment);
    }

    /** From the start: a new album's add button, both device pictures chosen and sent; the queue's summary. */
    private TextView chooseAndUpload() throws Exception {
        PhotoSite.start();
        // Launched as from the launcher, with no intent.
        activity = (KinAlbumListActivity) Host.launch(null);
        // Only the signed-in user is needed here, not the album list.
        Host.waitFor("the user", new Callable<Boolean>() {
            public Boolean call() {
                return activity.getCurrentUser() != null;
            }
        });
        Pictures.take("big.jpg", 2000, 1000);
        // The second picture has a non-ASCII file name.
        Pictures.take("petite-été.jpg", 300, 200);
        album = activity.doNewGroup("Trip", PcType.MY_ALBUM, null, null);
        activity.onSelected(album);
        // The add button opens the device picture grid.
        activity.findViewById(R.id.plusButton).performClick();
        final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.grid);
        Host.waitFor("the device's pictures", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        for (int i = 0; i < 2; i++) {
            // Each item view is built with the grid as parent and then clicked, selecting both
            // pictures.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        activity.findViewById(R.id.upload).performClick();
        Host.idle();
        // Read after the upload starts, when the queue screen is showing.
        return (TextView) activity.findViewById(R.id.queueSummary);
    }
}
