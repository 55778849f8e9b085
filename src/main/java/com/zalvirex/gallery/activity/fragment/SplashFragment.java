/*
 * Shows a static splash screen by inflating its layout as the fragment's view; it adds no other
 * behaviour.
 */
package com.zalvirex.gallery.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvirex.gallery.R;

public class SplashFragment extends KinFragment {
    private static final String TAG = "SplashFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.splash, container, false);

        return view;
    }

}
