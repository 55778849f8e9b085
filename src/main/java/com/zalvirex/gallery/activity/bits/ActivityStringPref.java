/*
 * Stores one named string, or a JSON object as text, in a private preferences file named after the
 * activity's local class name. Different activities therefore keep separate values under the same
 * name. Reads give null when the value is missing, and readJson also gives null when the text is
 * not valid JSON.
 */
package com.zalvirex.gallery.activity.bits;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvirex.gallery.domain.JSONable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStringPref {

    private final String name;
    private final SharedPreferences prefs;

    public ActivityStringPref(Activity activity, String name) {
        prefs = activity.getSharedPreferences(activity.getLocalClassName(), Context.MODE_PRIVATE);
        this.name = name;
        if (prefs != null)
            prefs.getString(name, null);
    }

    public boolean hasValue() {
        return readString() != null;
    }

    public String readString() {
        return prefs != null ? prefs.getString(name, null) : null;
    }

    /**
     * commit writes to disk synchronously before returning, and the method is synchronized, so two
     * writes through the same object do not overlap.
     */
    public synchronized void writeString(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.commit();
    }

    public JSONObject readJson() {
        JSONObject json = null;
        try {
            String value = readString();
            if (value != null)
                json = new JSONObject(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void writeJson(JSONable jsonable) {
        writeJson(jsonable.toJson());
    }

    public void writeJson(JSONObject jsonObject) {
        // A null object is ignored, so the stored value stays as it was rather than being cleared.
        if (jsonObject != null)
            writeString(jsonObject.toString());
    }
}
