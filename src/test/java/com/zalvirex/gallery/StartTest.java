/*
 * Launches the app the way the launcher does and waits until it shows its album list. The static
 * start() is shared by the other test classes as their common entry point; its own test then
 * checks the anonymous account that launch creates.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.domain.Boot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import site.PhotoSite;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The app from its start, showing its album list; the other test classes use it too. */
    static KinAlbumListActivity start() throws Exception {
        // The site must be running before launch, because start-up makes an account there.
        PhotoSite.start();
        // A null intent makes Host.launch start the app as from the launcher, with nothing sent to
        // it.
        final KinAlbumListActivity activity = (KinAlbumListActivity) Host.launch(null);
        Host.waitFor("the album list", new Callable<Boolean>() {
            public Boolean call() {
                // instanceof is also false for null, so the wait covers a list that has not been
                // inflated yet.
                return activity.findViewById(android.R.id.list) instanceof ListView;
            }
        });
        return activity;
    }

    /** Start: the launcher's activity makes an anonymous account on the site and lists albums. */
    @Test
    public void startMakesAnonymousAccountAndShowsAlbumList() throws Exception {
        KinAlbumListActivity activity = start();
        assertTrue(activity.getCurrentUser().isAnon());
        // The new account's id is kept under "userId" in the app's shared preferences.
        assertTrue(Boot.getInstance().getSharedPrefs(activity).contains("userId"));
    }
}
