/*
 * Drives the album list activity under Robolectric through the events feature. A registered user
 * and a second user created through the site API act on a shared group album. The test then reads
 * the bar's count, walks the events list, opens entries and clears them with done. The private bar
 * helper polls the screen through Host.waitFor because the count loads asynchronously.
 * PushTest.push supplies a later upload so the count is seen to start again after done.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.fragment.EventsFragment;
import com.zalvirex.gallery.activity.fragment.PcFragment;
import com.zalvirex.gallery.activity.fragment.PhotoFragment;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.domain.Event;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** A friend's join, upload, comment, like and share: the bar counts them, the list shows them, done clears them. */
    @Test
    public void othersActionsShowAsNewEventsUntilSeen() throws Exception {
        final KinAlbumListActivity a = StartTest.start();
        User me = a.getCurrentUser();
        // Registering names the user Ann, the name the list later shows for their own upload.
        me.register(a, "Ann", "ann@mail.example", "secret1", "secret1", false);
        // Own upload into Home: it appears as the last of the six rows, yet it is not among the
        // five counted as new.
        AlbumTest.upload(me, me.createEva("Home", null, null));
        Eva trip = me.createEva("Trip", null, null);
        User friend = Boot.getInstance().getApi().createUser();
        Eva joined = friend.joinEva(trip.getId());
        AlbumTest.upload(friend, joined);
        // Invalidated before getAlbum so the pictures read back include the friend's upload just
        // made.
        joined.invalidate();
        Picture picture = joined.getAlbum().getPics().get(0);
        picture.comment("Nice");
        picture.like();
        joined.getShareLink();
        // Only after all five of the friend's actions does the activity learn of the sign-in, so
        // the bar's first load sees all of them.
        a.whenSignInDone(me);
        bar(a, "5");

        a.findViewById(R.id.notificationFrame).performClick();
        AlbumTest.showing(a, EventsFragment.class);
        ListView list = (ListView) a.findViewById(R.id.events);
        StringBuilder sentences = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            sentences.append(((Event) list.getItemAtPosition(i)).getSentence()).append('|');
        }
        // Newest first: the share was the last action and the own upload into Home the first.
        assertEquals("Shared the album Trip|Liked Anonymous's Photo|Commented on Anonymous's Photo|"
                + "Added photos to Anonymous's Photo|Joined the album Trip|Added photos to Ann's Photo|",
                sentences.toString());
        // Row 5, the own upload, opens that photo.
        list.performItemClick(null, 5, 5);
        AlbumTest.showing(a, PhotoFragment.class);
        a.onBackPressed();
        // Row 1 is the like, which opens the liked picture of Trip.
        list.performItemClick(null, 1, 1);
        AlbumTest.showing(a, PhotoFragment.class);
        assertEquals(picture.getId(), a.getCurrentPicture().getId());
        assertEquals("Trip", a.getPc().getName());
        // Deleting the picture returns to the list, and its like row then no longer opens a photo.
        shadowOf(a).clickMenuItem(R.id.deletePicture);
        AlbumTest.showing(a, EventsFragment.class);
        list.performItemClick(null, 1, 1);
        assertTrue(AlbumTest.active(a) instanceof EventsFragment);
        // Row 4, the join, opens the album itself rather than a photo.
        list.performItemClick(null, 4, 4);
        AlbumTest.showing(a, PcFragment.class);
        assertEquals("Trip", a.getPc().getName());
        a.onBackPressed();
        AlbumTest.showing(a, EventsFragment.class);

        a.findViewById(R.id.doneButton).performClick();
        bar(a, "");
        // Done sets the stream's new count to zero, and the bar hides its count, read as the empty
        // string.
        assertEquals(Integer.valueOf(0), me.getEventStream().getValue().getNewEventsCount());
        // An upload pushed from the friend brings the count back to 1.
        PushTest.push("upload", trip.getId(), AlbumTest.upload(friend, joined));
        bar(a, "1");
    }

    /** Waits until the album list's bar has loaded and shows the count ("" for none). */
    private static void bar(final KinAlbumListActivity a, final String count) throws Exception {
        Host.waitFor("the count " + count, new Callable<Boolean>() {
            public Boolean call() {
                TextView c = (TextView) a.findViewById(R.id.eventCount);
                // The count is read only once the progress view is invisible, and a hidden count
                // reads as "", so "" means none and never stale text.
                return c != null && a.findViewById(R.id.eventProgress).getVisibility() == View.INVISIBLE
                        && (c.getVisibility() == View.VISIBLE ? c.getText().toString() : "").equals(count);
            }
        });
    }
}
