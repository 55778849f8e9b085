/*
 * Records one-time flags as booleans in the default shared preferences, each under its key with
 * the "OneTime:" prefix. checkAndSetDone reports the earlier state and marks the flag done.
 * clearAll removes every prefixed key, which resets all flags at once.
 */
package com.zalvirex.gallery.activity.bits;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class OneTimeThing {

    public static final String ONE_TIME = "OneTime:";
    private final String key;

    public OneTimeThing(String key) {
        this.key = ONE_TIME + key;
    }

    public static void clearAll(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> all = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : all.keySet()) {
            if (key.startsWith(ONE_TIME))
                editor.remove(key);
        }
        editor.commit();
    }

    /**
     * Returns the value from before this call: false on the first call, which also sets the flag,
     * and true on every later call until clearAll.
     */
    public boolean checkAndSetDone(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean done = prefs.getBoolean(key, false);
        if (!isDone(context))
            setDone(context);
        return done;
    }

    public boolean isDone(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, false);
    }

    public void setDone(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(key, true).commit();
    }
}
