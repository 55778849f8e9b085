/*
 * Collects an email and password, validates them, and signs the user in on a background
 * ProgressTask while the dialog stays open. ok returns false on every path, so only the network
 * check or the task after a success dismisses the dialog. On failure the OK button is re-enabled
 * and the message shows inside the dialog. Other buttons hand off to registration, Facebook
 * connect, or the password-reset page through the UserDialogAware callback and the browser. After
 * setShareRequiresSignin(true), leaving the dialog also finishes the album list activity, and
 * every dismiss tells the callback the speed-bump action was cancelled.
 */
package com.zalvirex.gallery.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.fragment.ProgressTask;
import com.zalvirex.gallery.analytics.omniture.OmTracker;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.InvalidCredentialsApiException;
import com.zalvirex.gallery.domain.ServerConnectTimeoutException;
import com.zalvirex.gallery.domain.User;

public class SignInDialog extends UserDialog {
	public static String TAG = "SignInDialog";

	private TextView emailField;
	private TextView passwordField;
	/**
	 * A boxed flag read in exitDialog and onAttachedToWindow. Set it to a non-null value before
	 * the dialog is shown so the sign-in-required message is toggled correctly.
	 */
	private Boolean shareRequiresSignin = false;

	public SignInDialog(final Context context, final User user, final UserDialog.ChangeCallback callback, final UserDialogAware userDialogAware) {
		// Uses the no-title-bar theme; the dismiss listener registered at the end of this
		// constructor applies to every later dismiss.
		super(context, user, callback, android.R.style.Theme_NoTitleBar);
		Log.v(TAG, "<ctor>");
		setContentView(R.layout.signin);

		emailField = (TextView) findViewById(R.id.emailAddress);
		passwordField = (TextView) findViewById(R.id.password);

		setOkClickListener();

		View view = findViewById(R.id.signUpForFree); 
		if(view != null){
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					dismiss();
					userDialogAware.showRegisterDialog(v);
				}
			});
		}

		view = findViewById(R.id.forgotPassword);
		if(view != null){
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					// open the url in the browser
					final Uri forgotPwUri = Uri.parse(user.getApi().getAtgHost() + "/gallery/ma_reset_password.jsp");
					final Intent gotoPwPage = new Intent(Intent.ACTION_VIEW, forgotPwUri);
					context.startActivity(gotoPwPage);
				}
			});
		}

		findViewById(R.id.fbConnectButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();
				userDialogAware.facebookConnect(v);
			}
		});

		view = findViewById(R.id.cancelButton);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					exitDialog();
				}
			});
		}

		view = findViewById(R.id.backButton);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					exitDialog();
				}
			});
		}

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismiss, including after a successful sign-in and before switching
				// to registration or Facebook connect.
				userDialogAware.whenSpeedbumpActionCancelled();
			}			
		});
	}	

	/**
	 * Shared by the cancel and back buttons; when a share requires sign-in, leaving this way also
	 * finishes the album list activity.
	 */
	private void exitDialog() {
		dismiss();
		if (shareRequiresSignin) {
			//they must sign in to continue, so exit app
			KinAlbumListActivity.instance.finish();
		}
	}
	
	public void onAttachedToWindow() {
		Log.v(TAG, "onAttachedToWindow()");
		super.onAttachedToWindow();
		// Runs each time the dialog is attached, so the message visibility and the re-enabled OK
		// button match the current flag.
		findViewById(R.id.signInRequiredMessage).setVisibility(shareRequiresSignin ? View.VISIBLE : View.GONE);
		findViewById(R.id.okButton).setEnabled(true);
		emailField.requestFocus();

		//in case user has logged in via the browser, that will be on top, need to bring app in for progress task
		ProgressTask.bringToFront(getContext());
	}


	@Override
	protected boolean ok() throws ApiException {
		Log.v(TAG, "ok()");

		// With no network, the dialog is closed and no sign-in is attempted.
		if(!KinAlbumListActivity.instance.checkNetwork()){
			dismiss();
			return false;
		}

		//Anywhere inside this block we can retun false, not allowing the automatic dismiss
		//to happen immediately. We have to dismiss it manually, in the ProgressTask code.
		final String email = getTrimmedFieldValue(emailField);
		final String password = getTrimmedFieldValue(passwordField);
		if (email.length() < 5) {
			showError("Please enter a valid email address");
		} else if (password.length() < 1) {
			showError("Please enter a password");
		} else {
			// Disabled so that repeated taps cannot start a second sign-in while the task runs; it
			// is re-enabled on failure in onPostExecute and again in onAttachedToWindow.
			findViewById(R.id.okButton).setEnabled(false);
			final ProgressTask task = new ProgressTask(KinAlbumListActivity.instance, "Signing In...") {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Object doInBackground(Object... args) {
					try {
						// Runs off the UI thread; the specific exceptions are caught ahead of
						// ApiException so each one gets its own message through setFail.
						user.signIn(SignInDialog.this.getContext(), email, password);
						Log.v(TAG, "signin complete");
					} catch (InvalidCredentialsApiException ex) {
						ex.printStackTrace();
						setFail("Incorrect email address or password.");
					} catch (ServerConnectTimeoutException e) {
						setFail("Connection to server failed. Please try again.");
					} catch (ApiException ex) {
						setFail("Sign In Failed.");
						ex.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(final Object whocares) {
					super.onPostExecute(whocares);
					// Branches on the outcome ProgressTask records. On success the fields are
					// cleared, the dialog is dismissed here instead of by ok, and the list
					// activity is told that the user signed in.
					if (taskSuccessful) {
						try {
							// clear old values in case they sign out and then sign back in
							emailField.setText("");
							passwordField.setText("");

							SignInDialog.this.dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						OmTracker.trackEvent(OmTracker.M_LOGIN_SUCCESSFUL, user);
						KinAlbumListActivity.instance.whenSignInDone(user);
					} else {
						findViewById(R.id.okButton).setEnabled(true);
					}
				}

				@Override
				protected void showToast() {
					if (taskSuccessful) {
						super.showToast();
					} else {
						showError(message);
					}
				}

			};
			task.execute();
		}

		// False on every path, as the note above describes, so dismissal is left to the task or to
		// the network check.
		return false;
	}

	public void setShareRequiresSignin(Boolean signinRequired) {
		shareRequiresSignin = signinRequired;
	}
}
