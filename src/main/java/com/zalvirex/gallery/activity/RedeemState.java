/*
 * Keeps a pending share-redeem request and the album it produced. The RedeemIntention survives
 * restarts: it is stored as a string under "redeemToken" in SharedPreferences and rebuilt through
 * IntentionFactory on load. redeem() consumes the intention once, records a page view, and caches
 * the resulting album for later calls until clear(). A separate flag, read from the launch
 * Intent's URI, says whether anonymous redeem is allowed; it lives only in memory.
 */
package com.zalvirex.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.zalvirex.gallery.analytics.omniture.OmTracker;
import com.zalvirex.gallery.domain.Album;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.intent.IntentionFactory;
import com.zalvirex.gallery.intent.RedeemIntention;

public class RedeemState{

    private static final String TAG = "RedeemState";
    private RedeemIntention redeemIntention;
    private Album album;
    /**
     * Stays true until an intent with a data URI is parsed.
     */
    private Boolean allowAnon = true;

    public RedeemState(){

    }

    public RedeemState(RedeemIntention redeemIntention) {
        this.redeemIntention = redeemIntention;
    }

    /**
     * Writes into the caller's editor without committing, so the caller must commit or apply. A
     * stale token is removed when nothing is pending.
     */
    public void save(SharedPreferences preferences, SharedPreferences.Editor editor) {
        if (null != redeemIntention) {
            editor.putString("redeemToken", redeemIntention.toString());
        } else if (preferences.contains("redeemToken")) {
            editor.remove("redeemToken");
        }
    }

    public void save(SharedPreferences preferences) {
        if (null != redeemIntention) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("redeemToken", redeemIntention.toString());
            editor.commit();
        } else if (preferences.contains("redeemToken")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("redeemToken");
            editor.commit();
        }
    }

    /**
     * An intention already in memory wins over the stored one. When the key is absent, null is
     * passed to IntentionFactory.from.
     */
    public void load(SharedPreferences preferences){
        if (null == this.redeemIntention){
            if (null != preferences){
                this.redeemIntention = IntentionFactory.from(preferences.getString("redeemToken", null));
            }
        }
    }

    public boolean hasPendingRedeem(){
        return redeemIntention != null;
    }

    public void clear(){
        redeemIntention = null;
        album = null;
    }

    public Album redeem(Context context, User user){
        Log.d(TAG, "redeem");
        Album result;
        if (album != null) {
            result = album;
        } else {
            if (redeemIntention != null) {
                OmTracker.trackPage(redeemIntention.isGroup() ? 
                        "m:Share Redeem:Group Album": 
                            "m:Share Redeem:Friends Album", 
                        user);
                album = redeemIntention.redeem(context, user);
            } else {
                album = null;
            }
            // The intention is cleared even when redeem returned null, so a failed redeem is not
            // retried, and the next call returns null.
            redeemIntention = null;
            result = album;
        }
        return result;
    }

    public void parseForAnonAccess(Intent intent) {
        Uri uri = intent.getData();
        if (null != uri) {
            // A URI without the parameter gives false, because parseBoolean(null) is false. The
            // match ignores case, so "allowAnon=TRUE" gives true. An intent with no data URI
            // leaves the previous value.
            allowAnon = Boolean.parseBoolean(uri.getQueryParameter("allowAnon"));
        }
    }
    
    public Boolean allowAnonRedeem() {
        return allowAnon;
    }


}
