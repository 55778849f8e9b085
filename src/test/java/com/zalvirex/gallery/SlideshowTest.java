package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.fragment.PcFragment;
import com.zalvirex.gallery.activity.fragment.SlideshowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    /** Slideshow: plays at the set speed, a tap pauses to the photo shown, Back ends at the album. */
    @Test
    public void playsAtSetSpeedPausesToPhotoAndEndsAtAlbum() throws Exception {
        KinAlbumListActivity activity = AlbumTest.openAlbum(3);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("slideshowSpeed", "5").commit();
        activity.findViewById(R.id.playButton).performClick();
        Host.idle();
        SlideshowFragment slideshow = (SlideshowFragment) AlbumTest.active(activity);
        assertNotNull(((ImageView) activity.findViewById(R.id.slideImage)).getDrawable());
        assertEquals(1, slideshow.getPlayPos());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, slideshow.getPlayPos());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, slideshow.getPlayPos());

        activity.findViewById(R.id.slideImage).performClick();
        Host.idle();
        assertEquals(activity.getPc().getPictureAt(1, true), activity.getCurrentPicture());
        PhotoTest.shows(activity, "2 of 3", "0");

        activity.onBackPressed();
        activity.findViewById(R.id.playButton).performClick();
        Host.idle();
        activity.onBackPressed();
        Host.idle();
        assertSame(PcFragment.class, AlbumTest.active(activity).getClass());
    }
}
