// Stand-in for the Facebook Android SDK's Facebook class (a sign-in/share service): it contacts
// nothing; authorize and dialog answer as the service does on success, and dialog keeps the action
// and parameters it was given.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
    public static final int FORCE_DIALOG_AUTH = -1;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public String action;
    public Bundle parameters;

    public Facebook(String appId) {
    }

    /**
     * Unlike the SDK, it opens no sign-in screen: the listener completes at once, before this
     * returns, with a fixed access_token, and the activity, permissions and code go unused.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        Bundle values = new Bundle();
        values.putString("access_token", "token");
        listener.onComplete(values);
    }

    /**
     * Empty, unlike the SDK's, which finishes a sign-in from the activity result; since authorize
     * already completed, there is nothing to finish.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The listener completes synchronously with a fixed post_id and no dialog is shown. A later
     * call overwrites action and parameters.
     */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        this.action = action;
        this.parameters = parameters;
        Bundle values = new Bundle();
        values.putString("post_id", "post");
        listener.onComplete(values);
    }
}
