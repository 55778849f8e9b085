/*
 * Answers any broadcast it receives by starting a service through the implicit action string; no
 * extras or data are passed along.
 */
package com.zalvirex.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CameraButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CameraButtonReceiver", "onReceive");

        Intent startServiceIntent = new Intent();
        startServiceIntent.setAction("com.zalvirex.gallery.service.UploadService");

        context.startService(startServiceIntent);
    }

}
