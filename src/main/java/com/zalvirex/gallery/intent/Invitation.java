/*
 * Builds the links and the email used to invite others, in one of three modes set by the
 * constructor: a picture share, an album (pc) share, or a plain referral when neither is given.
 * Share tokens come from the picture or the pc. They become either an app-launch link or a market
 * link whose referrer carries campaign data, and invite wraps the link in an email chooser.
 */
package com.zalvirex.gallery.intent;

import android.app.Activity;
import android.content.Intent;

import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.ui.Pc;

public class Invitation {
	public static final String PKG = "com.zalvirex";
	public static final String APPLAUNCH_JSP = "/gallery/sharing/shareRedirectSwitchBoard.jsp?token=";
	public static final String APPLAUNCH_JSP_HP = 
		"http://share.example/gallery/mobile/appLaunch.jsp";
	private final Activity activity;
	private final Pc pc;
	private final Picture picture;

	public Invitation(Activity activity, Pc pc, Picture picture) {
		this.activity = activity;
		this.pc = pc;
		this.picture = picture;
	}
	
	public Invitation(Activity activity, Pc pc) {
		this(activity, pc, null);
	}
	
	public Invitation(Activity activity) {
		this(activity, null);
	}

	public String getShareLink() {
		return getShareLink(pc);
	}
	
	/**
	 * The picture's token is preferred when both a picture and a pc are set.
	 */
	public String getShareToken() {
		return 
			isPictureShare() ? picture.getOrCreateShareToken().shareToken : 
				pc != null ? pc.getOrCreateShareToken() :
				null;
	}

	public boolean isPictureShare() {
		return picture != null;
	}
	public boolean isAlbumShare() {
		return pc != null;
	}
	public boolean isGroupShare() {
		// Requires a pc; with only a picture, or for a referral, this throws NullPointerException.
		return pc.isGroup();
	}
	public boolean isRefer() {
		return pc == null && picture == null;
	}

	public String getImageUri() {
		// With a pc, the thumbnail of its first picture is used instead of the picture's own.
		// An empty album has none.
		Picture first = pc != null ? pc.getPictureAt(0, true) : picture;
		return first != null ? first.getPhotoAltUriThumbJpeg() : null;
	}

	public String getAlbumName() {
		return pc != null ? pc.getName() : null;
	}

	public void invite() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
			isRefer() ? "Get the KODAK Gallery App" : "Check out our photos!");
		// Without a pc the body text is empty, even for a picture share.
		String shareLink = pc != null ? getShareLink(): "";
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink);
		activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	private String getMarketLink(String medium) {
		return getMarketLink(getShareToken(), medium);
	}

	public static String getMarketLink(Pc pc, String medium) {
		return getMarketLink(pc != null ? pc.getOrCreateShareToken() : null, medium);
	}

	// Market link with campaign referrer data; "refer" when there is no share token
	private static String getMarketLink(String shareToken, String medium) {
		// Example: medium "email" and no token give a referrer that decodes (%3D as =, %26 as &)
		// to utm_source=self&utm_medium=email&utm_term=refer&utm_campaign=refer. Token "abc" ends
		// it instead with utm_term=abc&utm_campaign=share. medium is inserted as given, without
		// encoding.
		return "http://market.android.com/details?id=" + PKG + "&referrer=utm_source%3Dself%26utm_medium%3D" + 			
			medium +
			(shareToken == null ? 
				"%26utm_term%3Drefer%26utm_campaign%3Drefer" : 
				("%26utm_term%3D" + shareToken + "%26utm_campaign%3Dshare"));			
			
	}
	
	public static String getSingleLink(Pc pc, String medium) {
		// This static form only passes a null pc on, so its market link is always the referral
		// one. The instance form below uses getShareToken, so a picture-only invitation gets the
		// picture's token with campaign share.
		return pc == null ? getMarketLink(pc, medium) :	getShareLink(pc);
	}
	
	public String getSingleLink(String medium) {
		return pc == null ? getMarketLink(medium) :	getShareLink();
	}

	public static String getShareLink(Pc pc) {
		String ret = "";
		try {
			// An ApiException from the pc leaves the empty string, so callers cannot tell a
			// failure from a missing pc.
			ret = pc == null ? "" : pc.getShareLink();
		} catch (ApiException e) {
		}
		return ret; 
	}

	public static String getShareLink(Picture p) {
		if (p == null) {
			return "";
		} else {
			User.PictureShareResult pictureShareResult = p.getOrCreateShareToken();
			// Builds the app-launch link from the album id that the token call returned,
			// allowAnon=true, and the token itself.
			return Invitation.APPLAUNCH_JSP_HP + 
				"?albumId=" + pictureShareResult.albumId + 
				"&allowAnon=true" +
				"&shareToken=" + pictureShareResult.shareToken;
		}
	}


}
