/*
 * Opens a two-picture album, comments on the first and long-presses Play to enter party mode. It
 * then checks NativePartyFragment's list: the photo plus one comment row. It pauses and resumes
 * the activity across one poll interval taken from SettingsActivity and drains the AsyncTask
 * serial executor so that poll's result lands. Finally it adds a comment and advances the main
 * looper one more interval, waiting for a third row to appear.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.SettingsActivity;
import com.zalvirex.gallery.activity.fragment.NativePartyFragment;
import com.zalvirex.gallery.domain.Picture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class PartyTest {

    /** Party mode: a long press on Play shows the photo and its comments, polled. */
    @Test
    public void partyShowsPhotoAndComments() throws Exception {
        KinAlbumListActivity activity = AlbumTest.openAlbum(2);
        Picture first = activity.getPc().getFirstPhoto();
        first.comment("Party!");
        activity.findViewById(R.id.playButton).performLongClick();
        // the photo and the avatars load off the main thread: a slow site holds no screen
        assertTrue(PhotoTest.quickWhileSiteIsSlow(Host::idle));
        assertSame(NativePartyFragment.class, AlbumTest.active(activity).getClass());
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // Two rows: the photo and its one comment.
        assertEquals(2, list.getAdapter().getCount());
        Host.waitFor("the photo", () -> ((ImageView) list.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
        // paused (under a dialog) over a poll and resumed, it polls on
        Instrumentation in = new Instrumentation();
        in.callActivityOnPause(activity);
        shadowOf(Looper.getMainLooper()).idleFor(SettingsActivity.getPartyModePollInterval(activity), TimeUnit.MILLISECONDS);
        in.callActivityOnResume(activity);
        // that poll is shown before the comment
        FutureTask<Void> polled = new FutureTask<Void>(new Runnable() {
            public void run() {
            }
        }, null);
        // An empty task queued on AsyncTask.SERIAL_EXECUTOR finishes only after the tasks queued
        // before it, so get waits for the poll started across the pause; Host.idle then runs its
        // result on the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(polled);
        polled.get();
        Host.idle();
        // the next poll, at the interval Settings holds, shows what was added since
        first.comment("Again!");
        // One more interval of main-looper time starts the next poll; its result arrives off the
        // looper, hence the wait for three rows.
        shadowOf(Looper.getMainLooper()).idleFor(SettingsActivity.getPartyModePollInterval(activity), TimeUnit.MILLISECONDS);
        Host.waitFor("the new comment", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
    }
}
