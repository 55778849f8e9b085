// Stand-in for the C2DM client library's base service (Google's push messaging, long shut down).
// It hands REGISTRATION and RECEIVE intents to the app's callbacks, and keeps a new registration
// id in preferences under the key Boot reads it back with.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalvirex.gallery.domain.Boot;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    public void onRegistrered(Context context, String registrationId) throws IOException {
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        // Unlike the library, no wake lock is held or released around the work.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            onMessage(this, intent);
        } else if (REGISTRATION.equals(intent.getAction())) {
            String id = intent.getStringExtra("registration_id");
            if (intent.getStringExtra("error") != null) {
                // Every error goes straight to onError. The library instead retries a
                // SERVICE_NOT_AVAILABLE with backoff.
                onError(this, intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                // Clears the kept id to "" without calling any unregistered callback.
                C2DMessaging.setRegistrationId(this, Boot.getC2dmRegistrationKey(this), "");
            } else if (id != null) {
                C2DMessaging.setRegistrationId(this, Boot.getC2dmRegistrationKey(this), id);
                try {
                    onRegistrered(this, id);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
