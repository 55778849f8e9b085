/*
 * Builds the app's preferences screen, and its static getters are where the rest of the app reads
 * those preferences. onCreate inflates the settings XML and adds developer settings in test mode.
 * It then fills dynamic summaries and wires click handlers that open web pages in dialogs, reset
 * tips, open the store listing, or launch share and feedback intents. The activity registers
 * itself for shared-preference changes, so an edit to the slideshow speed refreshes its summary
 * and an edit to the config key restarts the album list. Sign-in and sign-out go through a custom
 * preference that calls back into onSignInOutClicked.
 */
package com.zalvirex.gallery.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.bits.OneTimeThing;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.ui.SignoutPreference;

/**
 * Preferences screen.
 * 
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Constant flag that returns true on every call.
	 */
	public static boolean isNativeParty() {
		return true;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		try {
			// Gets the Boot singleton before isTestMode is checked; any exception here is printed
			// and the screen continues with only the standard settings.
			Boot.getInstance();
			if(Boot.isTestMode()) {
				addPreferencesFromResource(R.xml.dev_settings);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Registers with the default shared preferences, the same store the static getters below
		// read, so onSharedPreferenceChanged fires for edits made on this screen.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

		final Preference versionPreference = findPreference("version");
		versionPreference.setSummary(getVersion());

		// getSignedInAs yields null for anonymous users or on any error, and null selects the "Not
		// signed in" label below.
		String signedInAs = getSignedInAs();
		SignoutPreference sp = (SignoutPreference)(findPreference("signedInAs"));
		// Gives the custom preference a back-reference so that its button can call
		// onSignInOutClicked.
		sp.setSettingsActivity(this);
		if (signedInAs != null) {
			sp.setUserName(signedInAs);
		} else {
			sp.setUserName("Not signed in");
		}
		

		// Credits
		final Preference creditsPreference = findPreference("credits");
		creditsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference aPreference) {
				// Each click builds a new dialog with an embedded WebView that renders inline HTML
				// rather than a remote page.
				final AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
				alert.setTitle("Credits");
				final WebView wv = new WebView(SettingsActivity.this);
				
				String html = "<html>" +
						"<body>" +
							"<b>ENGINEERING</b><br>" +
							"Alan Pike, Tom Ashby, Lee Harlow, Ravi Dunmore, Paul Everett, Chris Lindqvist, and Sam Whitby" +
							"<br><br>" +
							
							"<b>PRODUCT MANAGEMENT & MARKETING</b><br>" +
							"Dan Fowler, Eric Halvorsen, Vikram Oduya, and Hana Pritchard" +
							"<br><br>" +
							
							"<b>USER EXPERIENCE DESIGN</b><br>" +
							"Ben Castell" +
							"<br>" +
							
						"</body>" +
					"</html>";
				// The static markup is loaded directly as UTF-8 HTML, so no network is needed.
				wv.loadData(html, "text/html", "UTF-8");
				
				alert.setView(wv);
				alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancelling only closes the dialog, and the WebView is discarded with it.
						dialog.cancel();
					}
				});
				alert.show();
				return true;
			}
		});
		
		// The license page comes from bundled assets, the terms and tutorials URLs are built by
		// Boot.buildUrl from server-relative paths, and the help page is an absolute address.
		associateWebView("license", "file:///android_asset/html/eula.html", "License Agreement");
		associateWebView("tos", Boot.getInstance().buildUrl("/gallery/mobile/app/termsOfService.jsp"), "Terms of Service");
		associateWebView("help", "http://support.example/app/answers/detail/a_id/3497", "Help");
		associateWebView("tutorials", Boot.getInstance().buildUrl("/gallery/mobile/app/mobile_app_tutorial.jsp"), "Tutorials");

		final Preference resetTipsPreference = findPreference("resetTips");
		resetTipsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference aPreference) {
				// reset "one time" oneTimeThings
				OneTimeThing.clearAll(SettingsActivity.this);
				// Confirms the reset; tips that OneTimeThing had marked as seen can show again.
				Toast.makeText(SettingsActivity.this, "Tips Reset", Toast.LENGTH_LONG).show();
				return true;
			}
		});

		final Preference ratePref = findPreference("rate");
		ratePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference aPreference) {
				// When Boot reports an emulator, a toast is shown in place of the store intent.
				if (Boot.isEmulator()) {
					Toast.makeText(SettingsActivity.this, "Can't rate on Emulator", Toast.LENGTH_LONG).show();
				} else {
					// The store URI ends with this app's package name, taken from
					// Boot.getPackageInfo.
					Uri market = Uri.parse("market://details?id="+Boot.getPackageInfo(SettingsActivity.this).packageName);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, market);
					startActivity(goToMarket);
				}
				return true;
			}
		});

		final Preference tellAFriend = findPreference("tellAFriend");
		tellAFriend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference aPreference) {
				// A plain-text ACTION_SEND wrapped in a chooser lets the user pick any sharing
				// app; the subject and body carry a fixed invitation and a download link.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try the Kodak Gallery Mobile App");
				String text = "Try the Kodak Gallery mobile application today!\n\nhttp://www.photoshare.example/gallery/mobile/download.jsp";
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(emailIntent, "Tell A Friend..."));
				return true;
			}
		});

		final Preference feedback = findPreference("feedback");
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference aPreference) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type narrows the chooser to apps that handle email, and the
				// recipient is passed through EXTRA_EMAIL as a one-element array.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "androidsupport@photoshare.example" });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Kodak Gallery Mobile App Feedback");
				
				startActivity(Intent.createChooser(emailIntent, "Send feedback..."));
				return true;
			}
		});
		
		// Sets the initial slideshow summary; later changes are refreshed from
		// onSharedPreferenceChanged.
		showSlideshowSpeedValue();
	}
	
	
	/**
	 * Wires a preference, if the inflated XML has it, to open url in a dialog titled with title. A
	 * key that is not present is skipped without error. Each click creates a new WebView with
	 * JavaScript and automatic image loading turned on.
	 */
	private void associateWebView(String key, final String url, final String title){
		Preference preference = findPreference(key);
		if(preference != null){
			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick(Preference preference) {
					final AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
					alert.setTitle(title);
					final WebView wv = new WebView(SettingsActivity.this);
					
					wv.setWebViewClient(new WebViewClient() {
					    // Loads each followed link in the same WebView, so navigation stays inside
					    // the dialog.
					    public boolean shouldOverrideUrlLoading(WebView view, String url) {
					        view.loadUrl(url);

					        return false;
					   }
					});
					WebSettings webSettings = wv.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setLoadsImagesAutomatically(true);
					
					wv.loadUrl(url);
					
					alert.setView(wv);
					alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					alert.show();
					return true;
				}
			});
		}
	}
	
	
	private void showSlideshowSpeedValue() {
		Preference p = findPreference("slideshowSpeed");
		// Example: with no stored value the getter falls back to "3", which gives the summary
		// "Current Value: 3 seconds".
		p.setSummary("Current Value: " + getSlideshowSpeed(this) + " seconds");
	}

	/**
	 * @return current version
	 */
	public String getVersion() {
		// Delegates to Boot for the displayed version string.
		return Boot.getVersionString(SettingsActivity.this);
	}

	/**
	 * @return the name of the user logged in, or null
	 */
	public String getSignedInAs() {
		String retval = null;
		try {
			User user = Boot.getInstance().user(this);
			// Only a non-anonymous user's email is returned; any exception, including one thrown
			// while getting the user, is printed and yields null.
			if (!user.isAnon()) {
				retval = user.getEmail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * @param aContext context
	 * @return slideshow speed
	 */
	public static int getSlideshowSpeed(final Context aContext) {
		// The value is stored as a string and parsed here. With nothing stored, the default "3"
		// gives 3; a stored non-numeric string throws NumberFormatException to the caller.
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(aContext).getString("slideshowSpeed", "3"));
	}

	/**
	 * @param aContext context
	 * @return true if we should do a resize operation on the client for uploads
	 */
	public static boolean shouldUploadResize(final Context aContext) {
		// Defaults to true, so uploads are resized on the client unless the user turns this off.
		return PreferenceManager.getDefaultSharedPreferences(aContext).getBoolean("shouldUploadResize", true);
	}

	/**
	 * @param aContext context
	 * @return true if fling is enabled in viewer
	 */
	public static boolean isFlingEnabled(final Context aContext) {
		// Off by default.
		return PreferenceManager.getDefaultSharedPreferences(aContext).getBoolean("flingEnabled", false);
	}

	/**
	 * @param aContext context
	 * @return long side for the client resize operation
	 */
	public static int getUploadResizeLongSide(final Context aContext) {
		// A string preference parsed to int; the default of 1600 is the long side used for the
		// client resize.
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(aContext).getString("uploadResizeLongSide", "1600"));
	}

	/**
	 * @param aContext context
	 * @return quality for the client resize operation
	 */
	public static int getUploadResizeQuality(final Context aContext) {
		// Parsed from a string, with a default of 95.
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(aContext).getString("uploadResizeQuality", "95"));
	}
	
	/**
	 * @param aContext context
	 * @return pollForPartyMode poll interval for party mode
	 */
	public static int getPartyModePollInterval(final Context aContext){
		// Parsed from a string, with a default of 10000.
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(aContext).getString("partyModePollInterval", "10000"));
	}

	/**
	 * @param aContext context
	 * @return useCoverFlow for cover flow setting 
	 */
	public static boolean useCoverFlow(final Context aContext){
		return PreferenceManager.getDefaultSharedPreferences(aContext).getBoolean("useCoverflow", false);
	}
	
	/**
	 * @param aContext context
	 * @return concurrentUploads on WiFi 
	 */
	public static int getNumConcurrentUploadsWiFi(final Context aContext){
		// Integer.parseInt behaves like the Integer.valueOf calls above and throws
		// NumberFormatException on a non-numeric value; the default is 2 on WiFi and 1 on
		// cellular.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(aContext).getString("concurrentUploadsWiFi", "2"));
	}
	
	/**
	 * @param aContext context
	 * @return concurrentUploads on Cell 
	 */
	public static int getNumConcurrentUploadsCell(final Context aContext){
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(aContext).getString("concurrentUploadsCell", "1"));
	}
	
	/**
	 * @param aContext context
	 * @return whether photo avatars should be used
	 */
	public static boolean usePhotoAvatars(final Context aContext){		
		// Returns false whatever the context or any stored setting.
		return false;		
	}
	
	/**
	 * @return whether Pusher should be used
	 */
	public static boolean usePusher(){
		// Constant false.
		return false;
	}

	/**
	 * @param aContext context
	 * @return homeImageSize
	 */
	public static int getHomeImageSize(final Context aContext){
		// Unlike the string-backed getters, this reads an int preference through getInt and uses
		// 152 when the key is absent.
		return getInt(aContext, "homeImageSize", 152);
	}
	
	/**
	 * SharedPreferences.getInt throws ClassCastException when the key holds a value that is not an
	 * int, such as a string; the catch turns that, or any other failure, into aDefaultValue.
	 */
	private static int getInt(final Context aContext, final String aKey, final int aDefaultValue) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(aContext).getInt(aKey, aDefaultValue);
		} catch (Exception ex) {
			return aDefaultValue;
		}
	}	
	
	public static String getEnvironment(final Context aContext) {
		// The environment, dev environment, config and QA environment getters return raw strings,
		// with defaults of Prod, udma, prod and uqmm respectively.
		return PreferenceManager.getDefaultSharedPreferences(aContext).getString("environment", "Prod");
	}	

	public static String getDevEnvironment(final Context aContext) {
		return PreferenceManager.getDefaultSharedPreferences(aContext).getString("devEnvironment", "udma");
	}	

	public static String getConfig(final Context aContext) {
		return PreferenceManager.getDefaultSharedPreferences(aContext).getString("config", "prod");
	}	

	public static String getQaEnvironment(final Context aContext) {
		return PreferenceManager.getDefaultSharedPreferences(aContext).getString("qaEnvironment", "uqmm");
	}	

	/**
	 * Only the config and slideshowSpeed keys are acted on; every other preference change is
	 * ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		//if the 'config' setting is changed, update the gallery
		if("config".equals(key)){
		   //need to finish the activity and make the album list load again
	       Intent intent = new Intent(this, KinAlbumListActivity.class);
	       // CLEAR_TOP finishes any activities above an existing album list instance in the task,
	       // this settings screen included, so the list comes forward under the new config.
	       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	       startActivity(intent);			
		}
		
		// Keeps the summary in step with the chosen speed.
		if("slideshowSpeed".equals(key)){
			showSlideshowSpeedValue();
		}
	}

	/**
	 * Called from the sign-out preference. It returns to the album list with the "signInOut"
	 * action, so that activity can tell this request apart from the config restart.
	 */
	public void onSignInOutClicked() {		
	       Intent intent = new Intent(this, KinAlbumListActivity.class);
	       intent.setAction("signInOut");
	       // As with the config change, CLEAR_TOP closes this screen on the way back to the list.
	       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	       startActivity(intent);	
	}
}
