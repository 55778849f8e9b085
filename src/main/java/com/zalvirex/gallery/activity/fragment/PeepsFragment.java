/*
 * Lists the members of the activity's current album in a ListView, under a "Friends of" title.
 */
package com.zalvirex.gallery.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.ui.GroupMemberAdapter;

public class PeepsFragment extends KinFragment {

    private static final String TAG = "PeepsFragment";
    private ListView peeps;
    private Eva pc;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        view = inflater.inflate(R.layout.peeps, container, false);
        final TextView friendsOf = (TextView) findViewById(R.id.friendsOf);
        // The cast requires the album to be an Eva; any other Pc type throws ClassCastException.
        pc = (Eva) kinActivity.getPc();
        friendsOf.setText("Friends of " + pc.getName());
        peeps = (ListView) findViewById(R.id.peeps);
        setupAdapter();
        return view;
    }

    private void setupAdapter() {
        // Each call creates a new adapter over the stored album, which is how repaint redraws the
        // list.
        peeps.setAdapter(new GroupMemberAdapter(kinActivity, pc));
    }

    public void invalidate() {
        // Invalidates the stored album and calls getSize; the list changes only after repaint.
        pc.invalidate();
        pc.getSize();
    }

    public void repaint() {
        setupAdapter();
    }


}
