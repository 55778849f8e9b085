/*
 * Checks slideshow timing on the paused main looper. A 5-second speed is written straight into the
 * default preferences, then the looper clock is advanced in steps that land just before or just
 * after each 5-second tick. The same fragment instance is read again after a pause and resume to
 * show playback carries on and wraps around the 3-photo album. The checks end with the wake lock
 * and Back returning to the album fragment.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.fragment.PcFragment;
import com.zalvirex.gallery.activity.fragment.SlideshowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    /** Slideshow: plays at the set speed, a tap pauses to the photo shown, Back ends at the album. */
    @Test
    public void playsAtSetSpeedPausesToPhotoAndEndsAtAlbum() throws Exception {
        KinAlbumListActivity activity = AlbumTest.openAlbum(3);
        // Uses the same key and string form the settings screen stores, so the fragment reads 5
        // seconds.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("slideshowSpeed", "5").commit();
        activity.findViewById(R.id.playButton).performClick();
        Host.idle();
        SlideshowFragment slideshow = (SlideshowFragment) AlbumTest.active(activity);
        assertNotNull(((ImageView) activity.findViewById(R.id.slideImage)).getDrawable());
        // Right after playing starts, the play position is 1.
        assertEquals(1, slideshow.getPlayPos());
        // At 4.9 s no tick has run yet; another 0.5 s brings the clock to 5.4 s, past the 5-second
        // tick, so the position becomes 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, slideshow.getPlayPos());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, slideshow.getPlayPos());

        // Tapping the slide pauses on the photo at index 1, which the header shows as "2 of 3".
        activity.findViewById(R.id.slideImage).performClick();
        Host.idle();
        assertEquals(activity.getPc().getPictureAt(1, true), activity.getCurrentPicture());
        PhotoTest.shows(activity, "2 of 3", "0");

        // Back leaves the photo view for the album, where play can be pressed again.
        activity.onBackPressed();
        activity.findViewById(R.id.playButton).performClick();
        Host.idle();
        // stopped over a tick and started again, it plays on, and loops with the screen kept on
        slideshow = (SlideshowFragment) AlbumTest.active(activity);
        Instrumentation in = new Instrumentation();
        // After a restart the position is 1. It stays 5.4 s stopped and 5.4 s resumed and ends at
        // 2, a single step.
        in.callActivityOnPause(activity);
        in.callActivityOnStop(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5400));
        in.callActivityOnStart(activity);
        in.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5400));
        assertEquals(2, slideshow.getPlayPos());
        // 10.8 s more gives two ticks: 2 goes to 3 and then wraps to 1 in a 3-photo album.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * 5400));
        assertEquals(1, slideshow.getPlayPos());
        // The wake lock that keeps the screen on is still held while playing.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        activity.onBackPressed();
        Host.idle();
        // Back ends the slideshow and shows the album fragment again.
        assertSame(PcFragment.class, AlbumTest.active(activity).getClass());
    }
}
