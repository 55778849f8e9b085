/*
 * Account sign-up dialog. It collects name, email, password and confirmation, validates them on
 * the UI thread, and registers the user in a ProgressTask. Server failures become messages shown
 * inside the dialog rather than toasts. Success clears the fields, dismisses the dialog and hands
 * the user to KinAlbumListActivity's sign-in completion. Cancel and back buttons close the dialog,
 * every dismissal reports to UserDialogAware, and a link opens the terms of service in a WebView.
 */
package com.zalvirex.gallery.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.fragment.ProgressTask;
import com.zalvirex.gallery.analytics.omniture.OmTracker;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.DuplicateUserException;
import com.zalvirex.gallery.domain.ServerConnectTimeoutException;
import com.zalvirex.gallery.domain.User;

import java.util.regex.Pattern;

class RegisterDialog extends UserDialog {

    Pattern validEmailPattern = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$");


    public RegisterDialog(final Context context, final User user, final ChangeCallback callback, final UserDialogAware userDialogAware) {
        super(context, user, callback, android.R.style.Theme_NoTitleBar);
        setContentView(R.layout.newaccount);
        setOkClickListener();
        /**
         * show terms of service in a webview
         */
        findViewById(R.id.termsOfService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Terms Of service");
                final WebView wv = new WebView(context);
                // The page URL is built by Boot from a server-relative path; Done only cancels the
                // alert.
                wv.loadUrl(Boot.getInstance().buildUrl("/gallery/mobile/app/termsOfService.jsp"));
                alert.setView(wv);
                alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });
        // Both buttons are optional in the layout, hence the null checks. Either one only
        // dismisses, which triggers the dismiss listener below.
        final View cancelButton = findViewById(R.id.cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });
        }
        final View backButton = findViewById(R.id.backButton);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });
        }
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // Fires on every dismissal, not only on cancel, including the dismiss that follows
                // a successful registration.
                userDialogAware.whenSpeedbumpActionCancelled();
            }
        });
    }

    @Override
    protected void onOk() throws ApiException {
        // Runs ok() directly and discards its result.
        ok();
    }

    @Override
    protected boolean ok() throws ApiException {
        final String firstName = getField(R.id.joinFirstName);
        final String email = getField(R.id.joinEmailAddress);
        final String password = getField(R.id.joinPassword);
        final String passwordConfirm = getField(R.id.joinPassConf);
        final Checkable emailMe = (Checkable) findViewById(R.id.emailMe);
        // Checks run in order and only the first failure is shown. For example, a four-character
        // password with a valid name and email gets "Please create a longer password." even if the
        // confirmation also differs.
        if (firstName.length() < 1) {
            showError("Please enter a name.");
        } else if (!this.validEmailPattern.matcher(email).matches()) {
            showError("Please enter a valid email address.");
        } else if (password.length() < 6) {
            showError("Please create a longer password.");
        } else if (!passwordConfirm.equals(password)) {
            showError(
                    "Oops! Passwords don't match.");
        } else {
            final ProgressTask pt = new ProgressTask(this.getContext(), "Creating Account...") {
                @Override
                protected Object doInBackground(final Object... params) {
                    try {
                        // Runs off the UI thread. The analytics event is recorded only when
                        // register returns normally.
                        user.register(RegisterDialog.this.getContext(), firstName, email, password, passwordConfirm, emailMe.isChecked());
                        OmTracker.trackEvent(OmTracker.M_JOIN_SUCCESSFUL, user);
                    } catch (final DuplicateUserException e) {
                        setFail("Email address is already registered.");
                    } catch (final ServerConnectTimeoutException e) {
                        setFail("Connection to server failed. Please try again.");
                    } catch (final ApiException e) {
                        e.printStackTrace();
                        setFail("Registration failed. Please try again.");
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Object o) {
                    super.onPostExecute(o);
                    // Order matters: the fields are cleared and the dialog dismissed before the
                    // activity, reached through its static instance, is told sign-in is done.
                    if (taskSuccessful) {
                        setField(R.id.joinFirstName, "");
                        setField(R.id.joinEmailAddress, "");
                        setField(R.id.joinPassword, "");
                        setField(R.id.joinPassConf, "");
                        RegisterDialog.this.dismiss();
                        KinAlbumListActivity.instance.whenSignInDone(user);
                    }

                }


                @Override
                protected void showToast() {
                    // On failure the task's message is shown in the dialog through showError
                    // instead of as a toast.
                    if (taskSuccessful) {
                        super.showToast();
                    } else {
                        RegisterDialog.this.showError(message);
                    }
                }
            };
            pt.execute();
        }
        // Always false; a successful registration closes the dialog from onPostExecute, not
        // through this return value.
        return false;
    }
}
