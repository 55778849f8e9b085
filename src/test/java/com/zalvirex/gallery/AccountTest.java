/*
 * Drives the sign-in, sign-out and registration dialogs through Robolectric against the site the
 * tests start. Methods run in name order because they share the app's user. Each method restarts
 * the app through start, which creates the ANN account and its album through the API on its first
 * call only. submit fills a menu dialog and presses OK, while waitFor and Host.waitFor poll until
 * an error toast or a state shows.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.SettingsActivity;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.PcType;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.ui.Pc;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.Callable;

import start.Host;

/** Test methods share the app's user: the first one starts anonymous. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    private static final String ANN = "ann@people.test";
    /**
     * Static, so the ANN account is registered once rather than in every method.
     */
    private static boolean annMade;
    private KinAlbumListActivity activity;

    /**
     * Sign in: a bad email can be corrected, the reset page opens; a wrong password is refused; Ann's
     * signs in, is kept for a restart and lists her album.
     */
    @Test
    public void a_signIn() throws Exception {
        start();
        // "ann" is not an email address, so the field error comes before any password check.
        Dialog dialog = submit(R.id.signin, new int[] {R.id.emailAddress, R.id.password}, "ann", "wrong");
        waitFor("the field error", "Please enter a valid email address");
        // OK stays enabled after the error, so the same dialog can be resubmitted.
        assertTrue(dialog.findViewById(R.id.okButton).isEnabled());
        dialog.findViewById(R.id.forgotPassword).performClick();
        // The forgot-password link starts an activity for the reset page's address.
        assertEquals("http://www.photosite.example/gallery/ma_reset_password.jsp", shadowOf(activity).getNextStartedActivity().getDataString());
        ((TextView) dialog.findViewById(R.id.emailAddress)).setText(ANN);
        dialog.findViewById(R.id.okButton).performClick();
        // A valid address with the wrong password gets the site's refusal; the dialog stays open
        // and the user stays anonymous.
        waitFor("the error", "Incorrect email address or password.");
        assertTrue(dialog.isShowing());
        assertTrue(activity.getCurrentUser().isAnon());

        signIn();
        // The activity and Boot hand out one shared User object.
        assertSame("one user for the app", activity.getCurrentUser(), Boot.getInstance().user(activity));
        assertEquals(ANN, Boot.getInstance().getSharedPrefs(activity).getString("email", null));
        // A User built afresh from the saved prefs is signed in, as after a restart.
        assertFalse(new User(Boot.getInstance().getApi(), Boot.getInstance().getSharedPrefs(activity)).isAnon());
        Host.waitFor("Ann's album", new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(android.R.id.list);
                // Exactly one album, with the name start gave it.
                return list.getCount() == 1 && "Ann's Trip".equals(((Pc) list.getItemAtPosition(0)).getName());
            }
        });
    }

    /** Sign out from Settings: the app comes back as a new anonymous user. */
    @Test
    public void b_signOut() throws Exception {
        start();
        signIn();
        // Kept so the check below can show the anonymous user after sign-out is a different one.
        Long ann = activity.getCurrentUser().getUserid();
        activity.findViewById(R.id.settings).performClick();
        // Settings is built from the very intent the settings button started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Preference rows are views made by getView, not found in the activity's layout.
        View signedInAs = settings.findPreference("signedInAs").getView(null, settings.getListView());
        assertEquals(ANN, ((TextView) signedInAs.findViewById(R.id.userName)).getText().toString());
        signedInAs.findViewById(R.id.signoutButton).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals("signInOut", intent.getAction());
        // Hands the sign-out intent back to the list activity as a new intent, as the system
        // would.
        new Instrumentation().callActivityOnNewIntent(activity, intent);
        Host.waitFor("a new anonymous user", new Callable<Boolean>() {
            public Boolean call() {
                return activity.getCurrentUser().isAnon();
            }
        });
        assertNotEquals(ann, activity.getCurrentUser().getUserid());
        // The saved email now follows the anonymous user.
        assertEquals(activity.getCurrentUser().getEmail(), Boot.getInstance().getSharedPrefs(activity).getString("email", null));
    }

    /** Register: a taken email is refused; a new one makes the account on the site and signs in. */
    @Test
    public void c_register() throws Exception {
        start();
        register(ANN);
        // The ANN address is taken, so registering it fails.
        waitFor("the error", "Email address is already registered.");
        register("bea@people.test");
        Host.waitFor("the sign-in", new Callable<Boolean>() {
            public Boolean call() {
                return "bea@people.test".equals(activity.getCurrentUser().getEmail());
            }
        });
        // Signing in through the API with the new account shows that the site stored the first
        // name.
        assertEquals("Bea", User.newSignedInUser("bea@people.test", "secret7", Boot.getInstance().getApi(), "").getFirstName());
    }

    private void start() throws Exception {
        activity = StartTest.start();
        if (!annMade) {
            annMade = true;
            // Ann's account and album, made by another client
            User ann = User.newRegisteredUser(Boot.getInstance().getApi(), "Ann", ANN, "", "secret7", "secret7", false);
            // Her album list is loaded before createPc adds to it.
            ann.getAlbums();
            ann.createPc("Ann's Trip", PcType.MY_ALBUM, new Date(), "");
        }
    }

    private void signIn() throws Exception {
        submit(R.id.signin, new int[] {R.id.emailAddress, R.id.password}, ANN, "secret7");
        Host.waitFor("the sign-in", new Callable<Boolean>() {
            public Boolean call() {
                // Also waits for the dialog to close, so the next step sees the signed-in screen.
                return ANN.equals(activity.getCurrentUser().getEmail()) && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private void register(String email) throws Exception {
        submit(R.id.register, new int[] {R.id.joinFirstName, R.id.joinEmailAddress, R.id.joinPassword, R.id.joinPassConf},
                "Bea", email, "secret7", "secret7");
    }

    /** Opens the menu item's dialog and lets it show, types the values into its fields and presses OK. */
    private Dialog submit(int item, int[] fields, String... values) throws Exception {
        shadowOf(activity).clickMenuItem(item);
        // Runs pending work so the dialog exists before it is fetched.
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // values pairs with fields by position; register passes four of each.
        for (int i = 0; i < fields.length; i++) {
            ((TextView) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.findViewById(R.id.okButton).performClick();
        return dialog;
    }

    private void waitFor(String what, final String message) throws Exception {
        Host.waitFor(what, new Callable<Boolean>() {
            public Boolean call() {
                // Errors come as a toast with a custom view whose errorMessage text is compared;
                // while no toast exists, the wait goes on.
                return ShadowToast.getLatestToast() != null
                        && message.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.errorMessage)).getText().toString());
            }
        });
    }
}
