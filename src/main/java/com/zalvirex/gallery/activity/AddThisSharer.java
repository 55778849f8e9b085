/*
 * Shares an invitation link in one of two ways. If the named package is installed, it sends a
 * plain-text share through the system chooser. If it is not, it opens a browser on a web sharing
 * endpoint, with the link, subject and description URL-encoded as query parameters.
 */
package com.zalvirex.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.intent.Invitation;

import java.net.URLEncoder;

public class AddThisSharer implements PcSharer {
    /**
     * This field is public, static and mutable, so any caller can change the subject for both
     * paths. It is the email subject in the chooser path and the title parameter in the web path.
     */
    public static String subjectText = "Check out our photos";

    @Override
    public void share(final Context context, final Invitation invite) throws ApiException {
        PackageManager pm = context.getPackageManager();

        try {
            // Throws if the AddThis app is not installed
            pm.getApplicationInfo("com.clearspring.android", 0);

            // This line is reached only when getApplicationInfo finds the package. A missing
            // package throws NameNotFoundException, which selects the web path below.
            shareGeneric(context, invite);

        } catch (PackageManager.NameNotFoundException e) {
            // Only an album share that is also a group share invites the recipient to add photos.
            // Every other invitation gets the view-only wording.
            String body = invite.isAlbumShare() && invite.isGroupShare() ? "You can add your own photos to our album" : "Look at the photos in my album";

            // Each value is encoded separately, so characters such as & or = in the link or text
            // cannot break the query string apart.
            String url = URLEncoder.encode(invite.getSingleLink("addthis"));
            Uri uri =
                    Uri.parse("http://api.addthis.com/oexchange/0.8/offer?url=" + url +
                            "&title=" + URLEncoder.encode(subjectText) +
                            "&description=" + URLEncoder.encode(body));
            context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
        }
    }

    public void shareGeneric(final Context context, final Invitation invite) throws ApiException {
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.setType("text/plain");
        msg.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectText);
        // The two paths ask the invitation for its link under different keys, "generic" here and
        // "addthis" in the web path.
        msg.putExtra(android.content.Intent.EXTRA_TEXT, invite.getSingleLink("generic"));
        context.startActivity(Intent.createChooser(msg, "Share Album"));
    }
}
