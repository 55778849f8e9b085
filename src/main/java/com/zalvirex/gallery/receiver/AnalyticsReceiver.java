/*
 * Handles the install-referrer broadcast. The URL-decoded referrer is appended as a query to a
 * fixed market URL so that Uri can parse its parameters. The utm_term value is handed to
 * UploadService.tellServiceInstallShareToken, and it is null when that parameter is missing.
 */
package com.zalvirex.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zalvirex.gallery.service.UploadService;

import java.net.URLDecoder;

public class AnalyticsReceiver extends BroadcastReceiver {
    private static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";
    public static final String TAG = "AnalyticsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String stringExtra = intent.getStringExtra("referrer");
        if (stringExtra == null) {
            return;
        }
        stringExtra = URLDecoder.decode(stringExtra);
        // Example: referrer "utm_source=x&utm_term=abc" gives the query
        // id=com.zalvirex&utm_source=x&utm_term=abc, so utm_term is "abc".
        String uri = "http://market.android.com/details?id=com.zalvirex&" + stringExtra;
        Log.d(TAG, String.valueOf(stringExtra));
        stringExtra = Uri.parse(uri).getQueryParameter("utm_term");
        Log.d(TAG, String.valueOf(stringExtra));
        UploadService.tellServiceInstallShareToken(context, stringExtra);
    }

}
