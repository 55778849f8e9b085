/*
 * Checks the album list's tabs. A new user first sees the empty overlay; after the user makes one
 * own album and one group album and redeems a friend's share, each tab button must show exactly
 * the matching names. tab clicks a button and polls until the sorted names in the list equal the
 * expected text.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.ui.Pc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class AlbumListTest {

    /** Album list tabs: a new user sees the overlay, then each tab lists what the site holds. */
    @Test
    public void tabsListTheSitesAlbums() throws Exception {
        final KinAlbumListActivity activity = StartTest.start();
        Host.waitFor("the empty overlay", new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.emptyOverlay).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("All Albums View", ((TextView) activity.findViewById(R.id.emptyText)).getText().toString());

        User user = activity.getCurrentUser();
        user.createAlbum("Mine", null, null);
        user.createEva("Crew", null, null);
        // A second user on the site, made through the API.
        User friend = Boot.getInstance().getApi().createUser();
        friend.getAlbums(); // createAlbum adds to the loaded list
        // The friend's album reaches this user by redeeming its share, and that album is the one
        // the friends tab must list.
        user.redeem(friend.share(friend.createAlbum("Theirs", null, null)));
        // The albums were made outside the app, so a refresh loads them; the wait is for all
        // three.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        Host.waitFor("the refresh", new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        tab(activity, R.id.myImageButton, "[Mine]");
        tab(activity, R.id.friendsImageButton, "[Theirs]");
        tab(activity, R.id.groupImageButton, "[Crew]");
        // Expected in TreeSet order, so the All tab's names match whatever order the list uses.
        tab(activity, R.id.allImageButton, "[Crew, Mine, Theirs]");
    }

    private static void tab(KinAlbumListActivity activity, int button, final String names) throws Exception {
        activity.findViewById(button).performClick();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        Host.waitFor(names, new Callable<Boolean>() {
            public Boolean call() {
                Set<String> shown = new TreeSet<String>();
                // A hidden list counts as empty, so the wait goes on while a tab loads.
                for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
                    shown.add(((Pc) list.getAdapter().getItem(i)).getName());
                }
                // Matches the TreeSet's toString form, so an extra name fails the check, though a
                // repeated one collapses into one entry.
                return names.equals(shown.toString());
            }
        });
    }
}
