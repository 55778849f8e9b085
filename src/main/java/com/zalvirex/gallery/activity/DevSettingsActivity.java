/*
 * Settings screen that adds the developer entries from dev_settings after the parent
 * SettingsActivity's onCreate has run.
 */
package com.zalvirex.gallery.activity;

import android.os.Bundle;

import com.zalvirex.gallery.R;

public class DevSettingsActivity extends SettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.dev_settings);
    }
}
