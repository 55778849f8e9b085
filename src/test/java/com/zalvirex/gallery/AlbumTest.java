/*
 * Provides helpers that other tests share to start the site, upload pictures, open an album and
 * wait for fragments or grid counts, plus one test of the album screen. openAlbum boots the app
 * against the site, fills a new group album, launches the list and clicks into the album. open,
 * find, showing and grid poll through Host.waitFor, since loading happens off the main thread.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.ShareDialog;
import com.zalvirex.gallery.activity.fragment.PcFragment;
import com.zalvirex.gallery.activity.fragment.PcListFragment;
import com.zalvirex.gallery.activity.fragment.PeepsFragment;
import com.zalvirex.gallery.activity.fragment.SelectImagesFragment;
import com.zalvirex.gallery.activity.fragment.SlideshowFragment;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.ui.Pc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import site.PhotoSite;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /** The user's group album of n pictures they uploaded, opened from the app's album list. */
    static KinAlbumListActivity openAlbum(int n) throws Exception {
        // The site must run before boot, and the uploads talk to it.
        PhotoSite.start();
        Application app = RuntimeEnvironment.getApplication();
        // Boots the app with the "prod" setting and takes its current user.
        User user = Boot.boot(app, "prod").user(app);
        // A group album, the kind the list's group tab shows.
        final Pc pc = user.createEva("Trip", null, null);
        for (int i = 0; i < n; i++) {
            upload(user, pc);
        }
        user.invalidateAlbums(); // as in a new process, where an earlier test method kept them
        final KinAlbumListActivity activity = (KinAlbumListActivity) Host.launch(null);
        Host.waitFor("the album first in the list", new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(android.R.id.list);
                // Polls until the adapter exists and its first item is the new album; the list may
                // be absent at first.
                return list != null && list.getAdapter() != null && ((Pc) list.getAdapter().getItem(0)).getId().equals(pc.getId());
            }
        });
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        grid(activity, n);
        return activity;
    }

    /** Opens the album of that name from the refreshed list. */
    static void open(KinAlbumListActivity a, final String name) throws Exception {
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        // Refreshes first so an album made since the last load shows up.
        shadowOf(a).clickMenuItem(R.id.refresh);
        Host.waitFor(name, new Callable<Boolean>() {
            public Boolean call() {
                return find(list, name) >= 0;
            }
        });
        // Looked up again, because the position found during the wait is not kept.
        list.performItemClick(null, find(list, name), 0);
        showing(a, PcFragment.class);
    }

    private static int find(ListView list, String name) {
        // Stops when there is no adapter; returns -1 when no item has the name.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (name.equals(((Pc) list.getAdapter().getItem(i)).getName()))
                return i;
        return -1;
    }

    /** The user uploads a 4 x 3 picture to the album, as the app's Uploader does; its id. */
    static Long upload(User u, Pc pc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4 x 3 RGB image encoded as JPEG in memory, so no file is needed.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", out);
        Uploader uploader = new Uploader(pc.getUploadLink(), u.getEmail(), Uploader.ImageSource.SimpleImageSource.newInstance(null,
                new ByteArrayInputStream(out.toByteArray()), (long) out.size()), "p.jpg", null, u.getSession(), "test", null);
        // Runs the upload on this thread, so it is done when run returns.
        uploader.run();
        return uploader.getPictureId();
    }

    static Fragment active(KinAlbumListActivity activity) {
        // The fragment in the R.id.root container is what the screen shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    /** Waits until the activity shows a fragment of the type. */
    static void showing(final KinAlbumListActivity a, final Class<?> type) throws Exception {
        Host.waitFor(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(active(a));
            }
        });
    }

    /** Waits until the activity's grid shows that many pictures. */
    static void grid(final Activity a, final int count) throws Exception {
        Host.waitFor(count + " pictures", new Callable<Boolean>() {
            public Boolean call() {
                // A missing grid, as before the album opens, counts as not ready yet.
                return a.findViewById(R.id.grid) != null && ((AdapterView) a.findViewById(R.id.grid)).getCount() == count;
            }
        });
    }

    /** Album screen: the grid of the album's pictures, and its buttons' screens. */
    @Test
    public void albumShowsGridAndButtonsOpenTheirScreens() throws Exception {
        KinAlbumListActivity activity = openAlbum(2);
        assertTrue(active(activity) instanceof PcFragment);
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.evaTitle)).getText().toString());
        AdapterView grid = (AdapterView) activity.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        Pc trip = activity.getPc();
        trip.invalidate(); // as after an upload: the group's album loads again
        // After invalidate the group album loads again and still has a newest timestamp and both
        // pictures.
        assertTrue(trip.getMostRecentTimestamp() != null);
        trip.invalidate();
        assertEquals(2, trip.getPics().size());
        Long newest = ((Picture) grid.getItemAtPosition(0)).getId(); // Refresh keeps this first
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Refresh shows a progress dialog, and its closing marks the end of the reload.
        final Dialog refreshing = ShadowDialog.getLatestDialog();
        Host.waitFor("the refresh", new Callable<Boolean>() {
            public Boolean call() {
                return !refreshing.isShowing();
            }
        });
        assertEquals(newest, ((Picture) grid.getItemAtPosition(0)).getId());
        activity.findViewById(R.id.shareButton).performClick();
        Host.idle();
        // The share button opens a ShareDialog rather than a fragment; it is dismissed before the
        // next buttons are pressed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Parallel arrays: each button must show the fragment at the same index, and Back returns
        // to the album before the next button.
        int[] buttons = {R.id.plusButton, R.id.playButton, R.id.peepsButton};
        Class[] screens = {SelectImagesFragment.class, SlideshowFragment.class, PeepsFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Host.idle();
            assertTrue(screens[i].isInstance(active(activity)));
            activity.onBackPressed();
            Host.idle();
        }
        // back before the album's first tips show: the album list stays
        activity.onBackPressed();
        // Advances the main looper by a second so delayed work runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(active(activity) instanceof PcListFragment);
    }
}
