/*
 * Exercises the share dialog reached from several screens. The activity and dialog fields carry
 * state between helpers: share() opens the dialog from the share button or a menu item, clicks one
 * dialog button, waits, and returns the intent that was started. title() reads the dialog that the
 * last share() opened, so it is only meaningful after a share() call. text() unwraps a chooser to
 * read the shared text. Each test starts the app, navigates to a screen, and checks the links,
 * tokens and parameters every share channel produces.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Set by each test before share() is called.
     */
    private KinAlbumListActivity activity;
    /**
     * The last dialog share() opened, kept for title() and for reading button tags.
     */
    private Dialog dialog;

    /** Opens the share dialog from that button or menu item and clicks one of its buttons. */
    private Intent share(int entry, int button) throws Exception {
        // The share button is a view in the album screen's layout; every other entry is a menu
        // item.
        if (entry == R.id.shareButton) {
            activity.findViewById(entry).performClick();
        } else {
            shadowOf(activity).clickMenuItem(entry);
        }
        // The dialog just opened is the latest one Robolectric recorded.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Lets the click's posted work run, so the dialog has closed and the intent has been
        // recorded before the checks.
        Host.idle();
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private String title() {
        return shadowOf(dialog).getTitle().toString();
    }

    private static String text(Intent chooser) {
        // The chooser wraps the real send intent in EXTRA_INTENT, and the text is on that inner
        // intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A photo shared from the photo screen's menu, then its album from the album screen's button. */
    @Test
    public void shareAlbumAndPhoto() throws Exception {
        activity = StartTest.start();
        User me = activity.getCurrentUser();
        AlbumTest.upload(me, me.createAlbum("Trip", null, null));
        AlbumTest.open(activity, "Trip");
        AlbumTest.grid(activity, 1);
        PhotoTest.openPhoto(activity, 0, "1 of 1", "0");
        // Email sharing of a photo carries empty text. The share token is kept as the tag of the
        // email button instead.
        assertEquals("", text(share(R.id.shareApp, R.id.shareEmail)));
        assertEquals("Share Picture", title());
        // A second, new user redeems the token, proving it grants access to the "Trip" album.
        User friend = Boot.getInstance().getApi().createUser();
        String token = (String) dialog.findViewById(R.id.shareEmail).getTag();
        assertEquals("Trip", friend.redeem(token).getName());
        // "%253D" is "%3D" encoded once more, so the tracking parameters sit double-encoded inside
        // the share URL.
        assertTrue(share(R.id.shareApp, R.id.shareAddThis).getDataString().contains("utm_medium%253Daddthis"));
        share(R.id.shareApp, R.id.shareFacebook);
        // The parameters the facebook field recorded end with the tracking terms for that channel,
        // including the same token.
        assertTrue(activity.facebook.parameters.getString("link").endsWith("utm_medium%3Dfacebook%26utm_term%3D" + token + "%26utm_campaign%3Dshare"));
        // Back returns from the photo to the album screen, where the share button lives.
        activity.findViewById(R.id.backButton).performClick();
        Host.idle();

        String link = text(share(R.id.shareButton, R.id.shareEmail));
        assertEquals("Share Album", title());
        // The token follows "token=", which is 6 characters long, so it starts 6 characters after
        // the match.
        assertEquals("Trip", friend.redeem(link.substring(link.indexOf("token=") + 6)).getName());
        assertEquals("Check This out: " + link, share(R.id.shareButton, R.id.shareSms).getStringExtra("sms_body"));
        // The album link appears in the share URL as URLEncoder's UTF-8 form.
        assertTrue(share(R.id.shareButton, R.id.shareAddThis).getDataString().contains(URLEncoder.encode(link, "UTF-8")));
        share(R.id.shareButton, R.id.shareFacebook);
        assertEquals(link, activity.facebook.parameters.getString("link"));
        Intent qr = new Intent("com.google.zxing.client.android.ENCODE");
        // Registering a resolver makes the package manager report an app for the encode intent, so
        // the QR button has a handler to start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(qr, new ResolveInfo());
        assertEquals(link, share(R.id.shareButton, R.id.shareQrcode).getStringExtra("ENCODE_DATA"));
    }

    /** Refer a friend from the album list's menu, then a group's invite from the album screen's menu, while it is empty. */
    @Test
    public void referAFriendAndShareGroup() throws Exception {
        activity = StartTest.start();
        // The album list's menu share becomes a referral; its SMS body ends with the refer
        // tracking terms.
        String sms = share(R.id.shareApp, R.id.shareSms).getStringExtra("sms_body");
        assertEquals("Refer A Friend", title());
        assertTrue(sms.endsWith("utm_medium%3Dsms%26utm_term%3Drefer%26utm_campaign%3Drefer"));
        Eva eva = activity.getCurrentUser().createEva("Party", null, null);
        AlbumTest.open(activity, "Party");
        sms = share(R.id.shareGroup, R.id.shareSms).getStringExtra("sms_body");
        assertEquals("Share Album", title());
        // The group token follows "token=G", 7 characters, and splits on ':' into the group id and
        // a second part, and joinEva needs both.
        String[] token = sms.substring(sms.lastIndexOf("token=G") + 7).split(":");
        assertEquals(eva.getId().toString(), token[0]);
        assertEquals("Party", Boot.getInstance().getApi().createUser().joinEva(token[0], token[1]).getName());
        share(R.id.shareGroup, R.id.shareFacebook);
        // For a group, the facebook parameters carry the group's name.
        assertEquals("Party", activity.facebook.parameters.getString("name"));
    }
}
