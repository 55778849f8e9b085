/*
 * Shows a prompt that cannot be cancelled to a user who is not signed in, offering to join, sign
 * in, or continue anonymously. Each button dismisses the dialog and records a tracking page. Join
 * and sign-in also open the matching dialog through the album list's static instance.
 */
package com.zalvirex.gallery.activity;

import android.content.Context;
import android.view.View;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.analytics.omniture.OmTracker;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.User;

public class SpeedBumpDialog extends UserDialog {

	public SpeedBumpDialog(final Context context, final User user, final UserDialog.ChangeCallback callback, final UserDialogAware userDialogAware) {
		super(context, user, callback);
		setContentView(R.layout.speedbumpdialog);
		setTitle("Currently not signed in.");	
		// Because the dialog is not cancelable, the back key does not close it; the user must
		// choose one of the three buttons.
		setCancelable(false);

		findViewById(R.id.speedbumpJoin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();
				
				// Passes null as the view argument; KinAlbumListActivity.instance must be set
				// before this runs.
				KinAlbumListActivity.instance.showRegisterDialog(null);
				OmTracker.trackPage("m:Home:New User:Join", user);
			}
		});

		findViewById(R.id.speedbumpSignin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();
				KinAlbumListActivity.instance.showSigninDialog(null);
				OmTracker.trackPage("m:Home:New User:Login", user);
			}
		});

		findViewById(R.id.speedbumpAnon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Choosing anonymous only closes the dialog and records the tracking page.
				dismiss();

				OmTracker.trackPage("m:Home:New User:Anonymous", user);
			}
		});
	}

	@Override
	protected boolean ok() throws ApiException {
		return true;
	}

}
