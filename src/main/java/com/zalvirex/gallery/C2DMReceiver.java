/*
 * Handles Cloud to Device Messaging callbacks for the app. An incoming message with numeric album
 * and photo ids may raise a user notification, chosen by its type extra. It is then forwarded with
 * its extras to UploadService. On registration, the id is posted to the server for the current
 * user. It is kept in private preferences only if the server answers with JSON.
 */
package com.zalvirex.gallery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.ApiResponse;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Email;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.domain.WriteRequest;
import com.zalvirex.gallery.intent.PhotoIntention;
import com.zalvirex.gallery.service.UploadService;
import com.zalvirex.gallery.ui.Notifier;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {
	public static final String TAG = "C2DMReceiver";
	public static final String SENDER_ID = "c2dm.sender@mail.example";

	public C2DMReceiver() {
		super(SENDER_ID);
	}

	/**
	 * Called when a cloud message has been received.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			Log.d(TAG, "Received Message: " + intent);
			String type = intent.getStringExtra("type");
			String text = intent.getStringExtra("text");
			String albumId = intent.getStringExtra("albumId");
			String photoId = intent.getStringExtra("photoId");
			CharSequence authorName = Email.getFloweryName(intent.getStringExtra("authorName"));
			intent.getStringExtra("photoCaption");
			// Long.valueOf throws NumberFormatException for a missing or non-numeric id, which
			// skips both the notification and the forwarding below; for example, albumId "abc"
			// goes straight to the catch.
			long albumIdL = Long.valueOf(albumId);
			long photoIdL = Long.valueOf(photoId);

			Log.d(TAG, "commentText: " + text);
			Log.d(TAG, "albumId: " + albumIdL);
			Log.d(TAG, "pictureId: " + photoIdL);

			// Type matching ignores case; a type other than comment, like or upload raises no
			// notification, but the message is still forwarded.
			if ("comment".equalsIgnoreCase(type)) {
				Notifier.notifyUser(context, "'" + text + "'",
						"Comment by " + authorName,
						"New Kodak Gallery Comment",
						PhotoIntention.createIntent(context, albumIdL, photoIdL));
			}
			else if ("like".equalsIgnoreCase(type)) {
				Notifier.notifyUser(context, "'" + authorName + "' likes a photo",
						"Like by " + authorName,
						"New Kodak Gallery Like",
						PhotoIntention.createIntent(context, albumIdL, photoIdL));
			}
			else if ("upload".equalsIgnoreCase(type)) {
				Notifier.notifyUser(context, "'" + authorName + "' uploaded a photo",
						"Upload by " + authorName,
						"New Kodak Gallery Upload",
						PhotoIntention.createIntent(context, albumIdL, photoIdL));
			}

			// The clone keeps the action and extras, so UploadService receives the same message
			// data; only the target component changes.
			Intent backgroundIntent = (Intent) intent.clone();
			backgroundIntent.setComponent(new ComponentName(context, UploadService.class));
			context.startService(backgroundIntent);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.d(TAG, "onError: " + errorId);
	}

	@Override
	public void onRegistrered(Context context, String registrationId)
			throws IOException {
		JSONObject result = null;
		try {
			result = sendRegistrationId(context, Boot.getInstance().user(context), registrationId);
			// Any failure while sending throws before this check and lands in the catch, so the id
			// is stored only after a request that returns JSON.
			if (result != null) {
				rememberRegistrationId(context, registrationId);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void rememberRegistrationId(Context context, String registrationId) {
		// Kept in the private preferences file C2DM under registrationId; commit writes
		// synchronously before returning.
		SharedPreferences prefs = context.getSharedPreferences("C2DM", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registrationId", registrationId);
		editor.commit();
		Log.d(TAG, "Stored Registration: " + registrationId);
	}

	private static JSONObject sendRegistrationId(Context context, User user, String registrationId)
			throws IOException, JSONException, ApiException {
		// Registers the device at mobile/register/c2dm/user/(userId)
		WriteRequest request = new WriteRequest(Boot.getInstance().getApi(), "mobile/register/c2dm/user/" + user.getUserid(), user.getEmail(), "MobileRegistration",
					new Pair<String, String>("registrationId", registrationId),
					new Pair<String, String>("appName", Boot.getInstance().getAppName(context)),
					new Pair<String, String>("appVersion", Boot.getInstance().getVersionString(context))
				).build();
		// The email is appended to the URL as well as passed to the request builder.
		request.addToUrl("&email=" + user.getEmail());
		ApiResponse response;
		try {
			response = Boot.getInstance().getApi().execute(request, user.getSession());
		}
		catch (Exception e) {
			// Every failure from execute, checked or not, reaches callers as ApiException.
			throw new ApiException(e);
		}
		final JSONObject json = response.getJsonObject();
		Log.d(TAG, "sendRegistrationId: " + json);
		return json;
	}
}
