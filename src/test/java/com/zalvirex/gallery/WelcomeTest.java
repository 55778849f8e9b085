/*
 * Checks what the app shows on its first and later starts, and what it reports to analytics. The
 * private start() remembers the latest dialog before launching and waits for a different one.
 * Because of that, a second start in the same test can wait for its own dialog. The first start in
 * a test shows the welcome dialog and then a tip popup; the second shows a dialog offering sign-in
 * instead. The analytics test reads the hits and tracked pages recorded by the analytics classes,
 * then sends install-referrer broadcasts and reads the token kept by UploadService.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.omniture.AppMeasurement;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.SignInDialog;
import com.zalvirex.gallery.activity.SpeedBumpDialog;
import com.zalvirex.gallery.activity.WelcomeDialog;
import com.zalvirex.gallery.analytics.omniture.OmTracker;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /** First run: the welcome page and the new-album tip; later runs: the speed bump instead. */
    @Test
    public void welcomeOnceThenSpeedBump() throws Exception {
        start();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome instanceof WelcomeDialog && welcome.isShowing());
        // The welcome dialog's web view loaded the generalWelcome.jsp page.
        assertTrue(shadowOf((WebView) welcome.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/generalWelcome.jsp"));
        welcome.findViewById(R.id.okButton).performClick();
        // One second of looper time lets the tip popup show after the welcome closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("Tap here to create \n a new album.", ((TextView) tip.getContentView().findViewById(R.id.tipMessage)).getText().toString());

        // The welcome's one-time flag is now set, so this second start shows the speed-bump dialog
        // instead.
        start();
        Dialog bump = ShadowDialog.getLatestDialog();
        assertTrue(bump instanceof SpeedBumpDialog && bump.isShowing());
        // The sign-in button closes the speed bump and opens the sign-in dialog.
        bump.findViewById(R.id.speedbumpSignin).performClick();
        assertFalse(bump.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignInDialog);
    }

    /** Analytics: the session and page views reach the stand-ins; the referrer's token the service. */
    @Test
    public void analyticsReported() throws Exception {
        KinAlbumListActivity activity = start();
        List<String> hits = GoogleAnalyticsTracker.getInstance().hits;
        // The tracker recorded the session start with the production key and the album list page
        // view.
        assertTrue(hits.contains("start " + Boot.GA_PROD_KEY + " 30") && hits.contains("page /albumlist"));
        assertTrue(hits.contains("var 1 platform=Android 1") && hits.contains("var 2 appVersion=" + Boot.getVersionString(activity) + " 1"));
        // Reflection reads OmTracker's static instance and its field s, the AppMeasurement it
        // reports through.
        final AppMeasurement measurement = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(OmTracker.class, "instance"), "s");
        // Advancing by the tracker's delay lets its posted report run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OmTracker.DELAY_MILLIS));
        Host.waitFor("the tracked pages", new Callable<Boolean>() {
            public Boolean call() {
                return !measurement.tracked.isEmpty();
            }
        });
        Hashtable open = measurement.tracked.get(0);
        assertEquals(OmTracker.M_APPLICATION_OPEN, open.get("pageName"));
        // The open page carries the current user's id in prop15.
        assertEquals(String.valueOf(activity.getCurrentUser().getUserid()), open.get("prop15"));

        // A referrer broadcast with no extra is sent first; it must be handled without failing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        Host.idle();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dshare%26utm_term%3DT0K3N"));
        Host.idle();
        // The utm_term value "T0K3N" from the second broadcast's referrer is kept in
        // UploadService.token.
        assertEquals("T0K3N", UploadService.token);
    }

    private static KinAlbumListActivity start() throws Exception {
        // The latest dialog before launching, so the wait below only ends on one this start
        // opened.
        final Dialog before = ShadowDialog.getLatestDialog();
        KinAlbumListActivity activity = StartTest.start();
        Host.waitFor("the first dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before;
            }
        });
        return activity;
    }
}
