/*
 * Launches the app on share links and checks that redeeming one adds the album to the user and
 * opens it. launch starts the site, starts the activity through Host with an optional VIEW intent
 * and waits for a user. waitForAlbum waits until an album is open and checks its name. The first
 * case stays anonymous and redeems an album share, a group share, a failed join and an unknown
 * token. The second registers a user on the site and signs in through the dialog that the share
 * requires.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.SignInDialog;
import com.zalvirex.gallery.domain.Album;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.intent.GroupShareRedeemIntention;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import site.PhotoSite;
import start.Host;

/** The sign-in case runs last: it leaves the app signed in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RedeemTest {
    /**
     * Replaced on each launch; the helpers read the latest activity.
     */
    private KinAlbumListActivity activity;

    /** Starts the app, on the share link of that query if any, and waits for its user. */
    private void launch(String query) throws Exception {
        PhotoSite.start();
        // A null query launches without an intent; otherwise the query is appended unencoded after
        // shareToken=, so extra parameters such as allowAnon ride along.
        activity = (KinAlbumListActivity) Host.launch(query == null ? null : new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://share.example/gallery/mobile/appLaunch.jsp?shareToken=" + query)));
        Host.waitFor("the user", new Callable<Boolean>() {
            public Boolean call() {
                return activity.getCurrentUser() != null;
            }
        });
    }

    private void waitForAlbum(String name) throws Exception {
        Host.waitFor(name, new Callable<Boolean>() {
            public Boolean call() {
                // Waits only until some album is open; the name is asserted afterwards.
                return activity.getPc() != null;
            }
        });
        assertEquals(name, activity.getPc().getName());
    }

    /** The sign-in dialog on screen (a speed bump for anonymous users may be above it). */
    private static Dialog signInDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof SignInDialog && d.isShowing())
                return d;
        return null;
    }

    @Test
    public void anonymousRedeemGroupInviteAndUnknownToken() throws Exception {
        launch(null);
        User me = activity.getCurrentUser();
        User friend = Boot.getInstance().getApi().createUser();
        friend.getAlbums();
        Album trip = friend.createAlbum("Trip", null, null);
        // allowAnon lets the anonymous user redeem without signing in.
        launch(trip.getOrCreateShareToken() + "&allowAnon=true");
        waitForAlbum("Trip");
        assertTrue(me.isAnon());
        me.invalidateAlbums();
        assertNotNull(me.getFriendsAlbums().findById(trip.getId()));

        Eva party = friend.createEva("Party", null, null);
        // The group token is URL-encoded before it goes into the link; it contains the colon that
        // the split below relies on.
        launch(URLEncoder.encode(party.getShareToken(), "UTF-8") + "&allowAnon=true");
        waitForAlbum("Party");
        assertTrue(activity.getPc().isGroup());
        me.invalidateEvas();
        assertNotNull(me.getEvas().findById(party.getAlbumId()));
        // a join that fails is no redeem
        assertNull(new GroupShareRedeemIntention(party.getShareToken().split(":")[0] + ":bad").redeem(activity, me));

        // A token the site does not know ends in the network-problem toast.
        launch("Tunknown&allowAnon=true");
        Host.waitFor("the message", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("Network problem. Please try again.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.errorMessage)).getText().toString());
    }

    @Test
    public void signInThenRedeem() throws Exception {
        launch(null);
        User friend = Boot.getInstance().getApi().createUser();
        friend.getAlbums();
        Album walk = friend.createAlbum("Walk", null, null);
        // Sam is registered on the site directly, so the app's user is still anonymous when the
        // link opens.
        User.newRegisteredUser(Boot.getInstance().getApi(), "Sam", "sam@mail.example", null, "secret", "secret", false);
        // Without allowAnon the link requires sign-in.
        launch(walk.getOrCreateShareToken());
        Host.waitFor("the sign-in", new Callable<Boolean>() {
            public Boolean call() {
                return signInDialog() != null;
            }
        });
        Dialog dialog = signInDialog();
        assertTrue(dialog.findViewById(R.id.signInRequiredMessage).isShown());
        ((TextView) dialog.findViewById(R.id.emailAddress)).setText("sam@mail.example");
        ((TextView) dialog.findViewById(R.id.password)).setText("secret");
        dialog.findViewById(R.id.okButton).performClick();
        waitForAlbum("Walk");
        // After signing in, the activity's user is no longer anonymous.
        assertFalse(activity.getCurrentUser().isAnon());
    }
}
