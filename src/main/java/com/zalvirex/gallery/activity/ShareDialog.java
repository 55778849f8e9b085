/*
 * Presents share choices for the current album, a picture, or a referral, and turns each button
 * press into a share through one channel: email invitation, SMS link, Facebook authorization,
 * AddThisSharer, or a QR-code intent. All channels use an Invitation that onStart rebuilds from
 * the hosting list activity's current pc and picture, so the dialog reflects whatever is selected
 * when it is shown. Each handler dismisses the dialog first and then shares, and all but the
 * QR-code path record a tracking event. Failures in the email and AddThisSharer paths are reported
 * through ShareCallback.
 */
package com.zalvirex.gallery.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.bits.SmsSender;
import com.zalvirex.gallery.analytics.omniture.OmTracker;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.intent.Invitation;
import com.zalvirex.gallery.ui.FacebookAuthorizeDialogListener;
import com.zalvirex.gallery.ui.Pc;

import java.util.List;

public class ShareDialog extends UserDialog {
    /**
     * Lets the caller react when an email or AddThisSharer share throws.
     */
    public interface ShareCallback {
        public void error();
    }

    private final Button shareEmailButton;
    private final KinAlbumListActivity activity;
    private final ShareCallback shareCallback;

    /**
     * Binds the layout and the email button once per dialog; the click handlers are attached
     * later, in onStart.
     */
    public ShareDialog(final KinAlbumListActivity activity, final Pc pc, final ShareCallback shareCallback) {
        super(activity, activity.getCurrentUser(), null);
        this.activity = activity;
        setContentView(R.layout.sharedialog);

        shareEmailButton = (Button) findViewById(R.id.shareEmail);

        this.shareCallback = shareCallback;
    }

    @Override
    protected void onStart() {
        super.onStart();

        //check if we need this pc
        final Pc pc;
        // In refer-a-friend mode the pc is dropped, so the Invitation carries no album, and a null
        // pc also selects the referral title when the share is not a picture share.
        if(activity.isShareDialogReferAFriend()){
            pc = null;
        } else {
            pc = activity.getPc();
        }

        final Picture picture = activity.getCurrentPicture();
        final Invitation invitation = new Invitation(activity, pc, picture);
        // Title precedence: a picture share comes first, then an album when pc is set, and
        // otherwise a referral.
        this.setTitle(invitation.isPictureShare() ? "Share Picture"
            : (pc != null ? "Share Album" : "Refer A Friend"));

        // The share token is stored as the button's tag, so it can be reached from the view.
        shareEmailButton.setTag(invitation.getShareToken());
        shareEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();

                OmTracker.trackEvent(OmTracker.M_SHARE_EMAIL, user);

                try {
                    // Any exception from invite is printed and reported through
                    // shareCallback.error.
                    invitation.invite();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    shareCallback.error();
                }
            }
        });

        findViewById(R.id.shareSms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();

                OmTracker.trackEvent(OmTracker.M_SHARE_SMS, user);

                // The SMS body is a fixed prefix followed by a link requested with the "sms"
                // label.
                SmsSender.sendSMS(activity, "Check This out: " + invitation.getSingleLink("sms"));
            }
        });

        findViewById(R.id.shareFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();

                OmTracker.trackEvent(OmTracker.M_SHARE_FACEBOOK, user);

                final Facebook facebook = activity.facebook;
                // Forces the dialog flow and asks for publish and read permissions;
                // FacebookAuthorizeDialogListener receives the result together with the
                // invitation.
                facebook.authorize(activity, new String[] {"publish_stream", "read_stream"}, Facebook.FORCE_DIALOG_AUTH, new FacebookAuthorizeDialogListener(activity, facebook, invitation));
            }
        });

        findViewById(R.id.shareAddThis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();

                OmTracker.trackEvent(OmTracker.M_SHARE_ADD_THIS, user);

                try {
                    // Only ApiException is caught here, and it is reported through shareCallback.
                    new AddThisSharer().share(activity, invitation);
                } catch (ApiException e) {
                    e.printStackTrace();
                    shareCallback.error();
                }
            }
        });

        findViewById(R.id.shareQrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();

                try {
                    Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
                    intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
                    intent.putExtra("ENCODE_DATA", invitation.getSingleLink("qrcode"));

                    PackageManager packageManager = activity.getPackageManager();
                    // The encode intent starts only if at least one installed activity resolves
                    // it. Otherwise a toast asks the user to install the barcode app, and any
                    // exception is printed without calling shareCallback.
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() > 0) {
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, "Please Install The ZXing Barcode App", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected boolean ok() throws ApiException {
        return true;
    }
}
