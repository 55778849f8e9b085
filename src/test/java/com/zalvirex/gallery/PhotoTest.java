/*
 * Holds helpers that other tests use to open a photo from an album grid and to wait for its "n of
 * m" label and interaction count. It also holds quickWhileSiteIsSlow, which blocks the site from a
 * second thread and runs a step meanwhile. Its own tests step through a three-picture album with
 * next and previous, and like and unlike a picture from the options menu. Each change is checked
 * against a Picture built afresh from the album and id.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.fragment.PhotoFragment;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.ui.ImageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import site.PhotoSite;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** The photo at the position in the open album's grid, once its name and count show. */
    static Picture openPhoto(KinAlbumListActivity activity, int position, String name, String count) throws Exception {
        ((AdapterView) activity.findViewById(R.id.grid)).performItemClick(null, position, position);
        Host.idle();
        assertSame(PhotoFragment.class, AlbumTest.active(activity).getClass());
        shows(activity, name, count);
        return activity.getCurrentPicture();
    }

    /** Waits for the photo screen's "n of m" and interaction count. */
    static void shows(final KinAlbumListActivity activity, final String name, final String count) throws Exception {
        Host.waitFor(name + ", " + count, new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(((TextView) activity.findViewById(R.id.photoName)).getText().toString())
                        && count.equals(((TextView) activity.findViewById(R.id.interactionCount)).getText().toString());
            }
        });
    }

    /**
     * Like a Runnable, but its body may throw checked exceptions, so code calling Host.idle or
     * waitFor can be passed as a lambda.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Whether a step on the main thread ends while the site still holds its answers (for five seconds). */
    static boolean quickWhileSiteIsSlow(Step step) throws Exception {
        final PhotoSite site = PhotoSite.start();
        // The latch makes the step wait until the other thread holds the site's monitor; without
        // it the step could finish before the site is held.
        final CountDownLatch held = new CountDownLatch(1);
        final AtomicBoolean answering = new AtomicBoolean();
        new Thread(() -> {
            synchronized (site) {
                held.countDown();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
                // Set while still holding the monitor, so true means the five seconds have run
                // out.
                answering.set(true);
            }
        }).start();
        held.await();
        step.run();
        // True only if the step ended before the five seconds did; the thread is not joined, so
        // the site stays held for the rest of that time.
        return !answering.get();
    }

    /** Photo screen: the picture tapped, its place and count; next and previous step through. */
    @Test
    public void photoStepsThroughTheAlbum() throws Exception {
        KinAlbumListActivity activity = AlbumTest.openAlbum(3);
        // The comment gives the second picture an interaction count of 1, the only count that is
        // not zero.
        Picture second = activity.getPc().getPictureAt(1, true);
        second.comment("Nice");
        assertEquals(second, openPhoto(activity, 1, "2 of 3", "1"));
        final Gallery gallery = (Gallery) activity.findViewById(R.id.image);
        Host.waitFor("the picture", new Callable<Boolean>() {
            public Boolean call() {
                View shown = gallery.getSelectedView();
                // Gallery's selected view is an ImageAdapter.LoadingView, and its drawable is set
                // once the picture has loaded.
                return shown != null && ((ImageAdapter.LoadingView) shown).getImageView().getDrawable() != null;
            }
        });
        activity.findViewById(R.id.nextButton).performClick();
        shows(activity, "3 of 3", "0");
        // At the last picture next hides; at the first picture prev hides.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nextButton).getVisibility());
        activity.findViewById(R.id.prevButton).performClick();
        activity.findViewById(R.id.prevButton).performClick();
        shows(activity, "1 of 3", "0");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.prevButton).getVisibility());
        assertEquals(activity.getPc().getPictureAt(0, true), activity.getCurrentPicture());
    }

    /** Like, then unlike, from the photo's menu: the count and the site follow. */
    @Test
    public void likeAndUnlike() throws Exception {
        KinAlbumListActivity activity = AlbumTest.openAlbum(1);
        Picture picture = openPhoto(activity, 0, "1 of 1", "0");
        shadowOf(activity).clickMenuItem(R.id.likePicture);
        shows(activity, "1 of 1", "1");
        Menu menu = new RoboMenu(activity);
        // A fresh RoboMenu is created and prepared as the activity would, to read which items are
        // visible.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.likePicture).isVisible());
        // A Picture built from album and id gives a count that does not depend on the open screen.
        assertEquals(1, new Picture(picture.getAlbum(), picture.getId()).getInteractionCount());
        shadowOf(activity).clickMenuItem(R.id.unlikePicture);
        shows(activity, "1 of 1", "0");
        assertEquals(0, new Picture(picture.getAlbum(), picture.getId()).getInteractionCount());
    }
}
