/*
 * Picks the redeem handler for a share token, whether it arrives as a string, inside a link
 * Intent, or from tokens saved in the local database. A token starting with "G" goes to
 * GroupShareRedeemIntention, and any other non-null token goes to ShareRedeemIntention.
 */
package com.zalvirex.gallery.intent;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.zalvirex.gallery.db.ShareTokenDbAdapter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class IntentionFactory {
	private final static String TAG = "IntentionFactory";

	/**
	 * A non-null token wins over the Intent, even when the Intent also carries one.
	 */
	public static RedeemIntention from(String token, Intent intent) {
		return token != null ? from(token) :
			intent != null ? from(intent) :
			null;
	}

	/**
	 * Each is check extracts the token on its own. A "G" token in a link whose path lacks "mobile"
	 * matches neither check and gives null.
	 */
	public static RedeemIntention from(Intent intent) {
		return
			ShareRedeemIntention.is(intent) ? new ShareRedeemIntention(intent) : 
			GroupShareRedeemIntention.is(intent) ? new GroupShareRedeemIntention(intent) :
			null;
	}
	public static RedeemIntention from(String token) {
		if (token == null) {
			return null;
		}
		// Decodes percent-escapes with the platform default charset, so "G12%3Aab" becomes
		// "G12:ab" before the G check; a '+' becomes a space.
		token = URLDecoder.decode(token);
		return ShareRedeemIntention.is(token) ? new ShareRedeemIntention(token) : 
			GroupShareRedeemIntention.is(token) ? new GroupShareRedeemIntention(token) :
			null;
	}

	public static List<RedeemIntention> loadAll(Context context) {
		Log.d(TAG, "loadAll");
		List<RedeemIntention> ret = new ArrayList<RedeemIntention>();
		ShareTokenDbAdapter shareTokenDbAdapter = new ShareTokenDbAdapter(context);
		shareTokenDbAdapter.open();
		try {
			Cursor all = shareTokenDbAdapter.fetchAll();
			try {
				// On an empty cursor isAfterLast is already true, so the loop is skipped and an
				// empty list is returned.
				all.moveToFirst();
				while (!all.isAfterLast()) {
					// Each saved token goes through from(String), so it is URL-decoded and sorted
					// into a share or group handler like any other.
					ret.add(from(all.getString(0)));
					all.moveToNext();
				}
			} finally {
				all.close();				
			}
		} finally {
			// The nested finally blocks close the cursor and then the adapter, even when reading
			// throws.
			shareTokenDbAdapter.close();
		}
		Log.d(TAG, "loaded " + ret.size());
		return ret;
	}
}
