/*
 * Listener for a Facebook authorize dialog. On success it opens a feed dialog that shares the
 * invitation's link, album name and, when present, an image; errors and cancel are only logged.
 * feed is public and static, so it can also be called without going through authorization.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zalvirex.gallery.intent.Invitation;

public class FacebookAuthorizeDialogListener implements Facebook.DialogListener {
    private final Context context;
    private final Invitation invitation;
    private final Facebook facebook;

    public FacebookAuthorizeDialogListener(Context context, Facebook facebook, Invitation invitation) {
        this.context = context;
        this.invitation = invitation;
        this.facebook = facebook;
    }

    public void onComplete(Bundle values) {
        // Only the keys are logged; the values carry the access token
        Log.d("AlbumDetailActivity", values.keySet().toString());
        feed(context, facebook, invitation);
    }

    public static void feed(final Context context, final Facebook facebook, final Invitation invitation) {
        Bundle parameters = new Bundle();
        // The link is the one the invitation returns for the "facebook" key, and the album name
        // becomes the post's name.
        parameters.putString("link", invitation.getSingleLink("facebook"));
        parameters.putString("name", invitation.getAlbumName());
        String photoUri = invitation.getImageUri();
        // The picture parameter is left out when the invitation has no image URI.
        if (photoUri != null) {
            parameters.putString("picture", photoUri);
        }
        // The feed dialog's outcome is ignored, because all four of its callbacks are empty.
        facebook.dialog(context, "feed", parameters, new Facebook.DialogListener() {
            public void onComplete(Bundle values) {
            }

            public void onFacebookError(FacebookError e) {
            }

            public void onError(DialogError e) {
            }

            public void onCancel() {
            }
        });
    }

    public void onFacebookError(FacebookError error) {
        // Logged under the AlbumDetailActivity tag, like the other callbacks in this listener.
        Log.e("AlbumDetailActivity", error.toString());
    }

    public void onError(DialogError e) {
        Log.e("AlbumDetailActivity", e.toString());
    }

    public void onCancel() {
        Log.d("AlbumDetailActivity", "cancel");
    }

}
