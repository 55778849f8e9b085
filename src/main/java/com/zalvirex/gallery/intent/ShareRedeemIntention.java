/*
 * Handles album-share tokens, meaning any non-null token that does not start with "G". The token
 * is either passed in directly or read from the shareToken query parameter of any link. redeem
 * asks the user to redeem the token and adds the album to the user's albums; for anonymous users
 * it also saves the token locally.
 */
package com.zalvirex.gallery.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zalvirex.gallery.db.ShareTokenDbAdapter;
import com.zalvirex.gallery.domain.Album;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.User;

public class ShareRedeemIntention implements RedeemIntention {
	private final static String TAG = "ShareRedeemIntention";
	
	private final String token;
	private Album album;

	public ShareRedeemIntention(String token) {
		this.token = token;
	}
	
	ShareRedeemIntention(Intent intent) {
		token = extractToken(intent);
	}

	public static ShareRedeemIntention from(Intent intent) {
		return is(intent) ? new ShareRedeemIntention(intent) : null;
	}

	public static ShareRedeemIntention from(String token) {
		return is(token) ? new ShareRedeemIntention(token) : null;
	}

	/**
	 * Nothing is cached, so each call redeems again. On ApiException the field keeps its earlier
	 * value, which is null on a first call, and that value is returned; other exceptions
	 * propagate.
	 */
	public Album redeem(Context context, User user) {
		if (token != null) {
			Log.d(TAG, token);
			try {
				album = user.redeem(token);
				// Anonymous users keep the token locally so the album can be restored later
				if (user.isAnon()) {
					ShareTokenDbAdapter.save(context, token);
				}
				// Reached only when the redeem call did not throw.
				user.getAlbums().add(album);
			} catch (ApiException e) {
				e.printStackTrace();
			}
			Log.d(TAG, String.valueOf(album));
			return album;
		} else {
			return null;
		}
	}

	public boolean isGroup() {
		return false;
	}
	
	public Album getAlbum() {
		return album;
	}
	
	public static boolean is(Intent intent) {
		String token = extractToken(intent);
		return is(token);
	}
	
	public static boolean is(String token) {
		return token != null && !token.startsWith("G");
	}

	public static String extractToken(Intent intent) {
		Uri data = intent.getData();
		if (data != null) {
			Log.d(TAG, data.toString());
			// Unlike the group check, the link path is not examined, so any link with a shareToken
			// parameter yields a token here.
			String queryParameter = data.getQueryParameter("shareToken");
			if (queryParameter != null) {
				return queryParameter;
			}
		}
		return null;
	}

	public String getToken() {
		return token;
	}
	
	public String toString() {
		return token;
	}

}
