// Stand-in for the C2DM client library's C2DMessaging (Google's push messaging, long shut down).
// register answers at once, as the push service would, with a new registration id sent to the
// app's C2DMReceiver service; the id is kept in preferences under the key Boot passes.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class C2DMessaging {
    private static final String PREFS = "com.google.android.c2dm";

    /**
     * Unlike the library, nothing is sent to the push service, and senderId is ignored. The answer
     * is a REGISTRATION intent carrying a fresh random id, which reaches the service when the host
     * next processes started services.
     */
    public static void register(Context context, String senderId) {
        Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION);
        intent.setClassName(context, context.getPackageName() + ".C2DMReceiver");
        intent.putExtra("registration_id", UUID.randomUUID().toString());
        context.startService(intent);
    }

    /** The id kept under key, or "" when there is none. */
    public static String getRegistrationId(Context context, String key) {
        // Unlike the library, the caller names the preference key. Reading before any registration
        // gives "".
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    static void setRegistrationId(Context context, String key, String registrationId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, registrationId).commit();
    }
}
