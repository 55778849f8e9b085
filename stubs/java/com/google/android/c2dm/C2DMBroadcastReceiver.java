// Stand-in for the C2DM client library's broadcast receiver (Google's push messaging, long shut
// down): it hands the RECEIVE and REGISTRATION intents it gets to the app's C2DMReceiver service.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Unlike the library's receiver, it takes no wake lock and sets no result code; it just
        // retargets the intent and starts the service.
        intent.setClassName(context, context.getPackageName() + ".C2DMReceiver");
        context.startService(intent);
    }
}
