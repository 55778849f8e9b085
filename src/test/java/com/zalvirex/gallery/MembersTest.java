/*
 * Opens a group album that a second user joined and uploaded to twice, then checks the people
 * screen. It checks the screen's title and one row per GroupMember, built from email, founder flag
 * and upload count. The click that opens the screen runs inside PhotoTest.quickWhileSiteIsSlow, so
 * it must finish while the site is held busy.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.fragment.PeepsFragment;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.domain.GroupMember;
import com.zalvirex.gallery.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    /** The group album's people button lists its founder and members with their upload counts. */
    @Test
    public void peepsListsFounderAndMembersWithUploads() throws Exception {
        KinAlbumListActivity a = StartTest.start();
        Eva team = a.getCurrentUser().createEva("Team", null, null);
        User friend = Boot.getInstance().getApi().createUser();
        Eva joined = friend.joinEva(team.getId());
        AlbumTest.upload(friend, joined);
        AlbumTest.upload(friend, joined);
        // Opens Team from the list, so getPc below returns that Eva.
        AlbumTest.open(a, "Team");
        ((Eva) a.getPc()).getMembersIncFounder();
        // the avatars load off the main thread: a slow site holds no screen
        assertTrue(PhotoTest.quickWhileSiteIsSlow(() -> {
            a.findViewById(R.id.peepsButton).performClick();
            AlbumTest.showing(a, PeepsFragment.class);
        }));
        assertEquals("Friends of Team", ((TextView) a.findViewById(R.id.friendsOf)).getText().toString());
        ListView peeps = (ListView) a.findViewById(R.id.peeps);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < peeps.getCount(); i++) {
            GroupMember m = (GroupMember) peeps.getItemAtPosition(i);
            rows.append(m.getEmail()).append(m.isFounder() ? " founder " : " member ").append(m.getUploadCount()).append('|');
        }
        // The friend, with two uploads, is listed before the founder, who uploaded none.
        assertEquals(friend.getEmail() + " member 2|" + a.getCurrentUser().getEmail() + " founder 0|", rows.toString());
    }
}
