/*
 * Handles group-share tokens, those starting with "G", either passed in directly or taken from a
 * link whose path contains "mobile". redeem turns the token into the group's Eva for the user,
 * joins it and adds it to the user's list. It then returns the group's album and keeps it for
 * later calls.
 */
package com.zalvirex.gallery.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvirex.gallery.domain.Album;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.domain.User;

public class GroupShareRedeemIntention implements RedeemIntention {
	private final static String TAG = "GroupShareRedeemIntention";

	private final String token;
	private Album album;
	private final static String path = "mobile";

	GroupShareRedeemIntention(Intent intent) {
		token = extractToken(intent);
	}

	public GroupShareRedeemIntention(String token) {
		this.token = token;
	}

	public static GroupShareRedeemIntention from(Intent intent) {
		return is(intent) ? new GroupShareRedeemIntention(intent) : null;
	}
	
	public static GroupShareRedeemIntention from(String token) {
		return is(token) ? new GroupShareRedeemIntention(token) : null;
	}

	public static boolean is(Intent intent) {
		String token = extractToken(intent);
		return is(token);
	}
	
	public static boolean is(String token) {
		return token != null && token.startsWith("G");
	}

	/**
	 * The result is cached, so later calls return it without joining again. Any exception is
	 * swallowed and null is returned, so a failed join is not taken for one.
	 */
	public Album redeem(Context context, User user) {
		if (album != null) {
			return album;
		}
		if (token != null) {
			try {
				// Token format: "G<evaId>:<joinKey>"
				String[] parts = token.split(":");
				// Example: "G123:abc" splits into "G123" and "abc"; dropping the G gives id 123
				// and join key "abc". A token with no colon throws at parts[1], and a non-numeric
				// id throws at parseLong; both land in the catch.
				String evaIdStr = parts[0].substring(1);
				long evaId = Long.parseLong(evaIdStr);
				Eva eva = user.getEva(evaId);
				album = eva.getAlbum();
				if (shouldJoin()) {
					user.joinEva(evaIdStr, parts[1]);
					user.getEvas().add(eva);
				}
			} catch (Exception e) {
				e.printStackTrace();
				album = null;
			}
			return album;
		} else {
			return null;
		}
	}

	public boolean isGroup() {
		return true;
	}
	
	private boolean shouldJoin() {
		return true;
	}

	public static String extractToken(Intent intent) {
		Uri data = intent.getData();
		if (data != null) {
			String path = data.getPath();
			// The bare name path here is the local variable, so the class constant is reached by
			// qualifying it with the class name.
			if (path.contains(GroupShareRedeemIntention.path)) {
				String queryParameter = data.getQueryParameter("shareToken");
				if (queryParameter != null) {
					return queryParameter;
				}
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
