/*
 * Contract shared by the album-share and group-share token handlers that IntentionFactory chooses
 * between.
 */
package com.zalvirex.gallery.intent;

import android.content.Context;

import com.zalvirex.gallery.domain.Album;
import com.zalvirex.gallery.domain.User;

public interface RedeemIntention {
	Album redeem(Context context, User user);

	boolean isGroup();
	
	String getToken();
}
