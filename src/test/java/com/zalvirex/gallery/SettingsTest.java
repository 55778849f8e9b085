/*
 * Drives the running app from its album list into the settings screen and checks what each
 * preference does. Every screen is started the same way: a click records an intent on the
 * Robolectric shadow, and the test builds the activity from that intent. It then opens the
 * developer settings from the menu and switches the config. The resulting restart intent goes back
 * into the same list activity, and the test waits until that activity has replaced its list view.
 * The click helper pops the next started intent from the shadow's queue, so its result should be
 * read right after each click.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.zalvirex.gallery.activity.DevSettingsActivity;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.SettingsActivity;
import com.zalvirex.gallery.activity.bits.OneTimeThing;
import com.zalvirex.gallery.domain.Boot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Settings: values reach their readers, tips reset, the buttons start what they name. */
    @Test
    public void settingsTakeEffect() throws Exception {
        final KinAlbumListActivity activity = StartTest.start();
        activity.findViewById(R.id.settings).performClick();
        // Clicking the button only records an intent. Building the activity from it, with setup()
        // running create, start and resume, is what makes the preferences exist.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("2.03", settings.findPreference("version").getSummary());
        ((ListPreference) settings.findPreference("slideshowSpeed")).setValue("5");
        assertEquals("Current Value: 5 seconds", settings.findPreference("slideshowSpeed").getSummary());
        assertEquals(5, SettingsActivity.getSlideshowSpeed(activity));

        // The welcome flag is already set after start, so the reset is what clears it.
        assertTrue(new OneTimeThing("welcomeDialog").isDone(activity));
        click(settings, "resetTips");
        assertEquals("Tips Reset", ShadowToast.getTextOfLatestToast());
        assertFalse(new OneTimeThing("welcomeDialog").isDone(activity));
        // Tell-a-friend and feedback start a chooser, so the MIME type is read from the intent
        // wrapped in EXTRA_INTENT, not from the chooser.
        assertEquals("text/plain", click(settings, "tellAFriend").<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        assertEquals("message/rfc822", click(settings, "feedback").<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        assertEquals("market://details?id=com.zalvirex.gallery", click(settings, "rate").getDataString());
        // These keys only need their listeners to run without throwing; the intents they start are
        // popped and dropped.
        for (String key : "license tos help tutorials".split(" ")) {
            click(settings, key);
        }
        // Opening the asset proves it is packaged, because open() throws if the path is absent.
        // Closing it releases the stream.
        settings.getAssets().open("html/eula.html").close();

        // a config change in the developer settings loads the album list again
        shadowOf(activity).clickMenuItem(R.id.dev_settings);
        DevSettingsActivity dev = Robolectric.buildActivity(DevSettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        for (String key : ("slideshowSpeed shouldUploadResize uploadResizeLongSide uploadResizeQuality"
                + " partyModePollInterval concurrentUploadsWiFi concurrentUploadsCell").split(" ")) {
            assertNotNull(key, dev.findPreference(key));
        }
        // Building the screen alone must start nothing; only a config change restarts the list.
        assertNull("opening changes no config", shadowOf(dev).getNextStartedActivity());
        ((ListPreference) dev.findPreference("config")).setValue("uqmp");
        Intent intent = shadowOf(dev).getNextStartedActivity();
        assertEquals(KinAlbumListActivity.class.getName(), intent.getComponent().getClassName());
        // Keeping the current list view lets the wait below tell a rebuilt list from the old one.
        final View list = activity.findViewById(android.R.id.list);
        // Delivers the intent to the existing activity through onNewIntent rather than building a
        // second activity.
        new Instrumentation().callActivityOnNewIntent(activity, intent);
        Host.waitFor("a new album list", new Callable<Boolean>() {
            public Boolean call() {
                View v = activity.findViewById(android.R.id.list);
                // Null is checked because the list can be absent while the reload is in progress.
                return v != null && v != list;
            }
        });
        assertEquals("uqmp", Boot.getInstance().getConfigName());
    }

    /** Clicks the preference; returns the activity it started, if any. */
    private static Intent click(PreferenceActivity settings, String key) {
        // The listener is called directly instead of clicking a view, so a preference without a
        // click listener would throw NullPointerException here.
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // Null when the click started nothing. Otherwise it returns the oldest queued intent,
        // which may belong to an earlier click whose result was not read.
        return shadowOf(settings).getNextStartedActivity();
    }
}
