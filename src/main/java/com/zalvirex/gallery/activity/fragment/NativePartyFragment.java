/*
 * Party-mode screen that lists the activity's current album and keeps it current by polling.
 * onStart posts a runnable to a main-thread Handler. The runnable calls reload() and reposts
 * itself after the configured poll interval until onStop sets the stop flag. Each reload
 * invalidates the album and calls its getSize() in a background task, then binds a new adapter on
 * the main thread.
 */
package com.zalvirex.gallery.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.SettingsActivity;
import com.zalvirex.gallery.ui.NativePartyAdapter;
import com.zalvirex.gallery.ui.Pc;

public class NativePartyFragment extends AbstractPartyFragment {

    private static final String TAG = "PartyFragment";

    private ListView list;
    private String url;

    private Handler handler;
    /**
     * Cleared by onStart and set by onStop; the polling runnable stops rescheduling once it sees
     * true.
     */
    private boolean stop = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        view = inflater.inflate(R.layout.nativeparty, container, false);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(new NativePartyAdapter(kinActivity, 0, kinActivity.getPc(), kinActivity.getWindowManager().getDefaultDisplay()));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        stop = false;
        handler = new Handler();
        // Poll reload() until the fragment is stopped
        handler.post (
            new Runnable()
            {
                @Override
                public void run()
                {
                    reload();
                    if (!stop) {
                        // A run already queued when onStop sets the flag still calls reload() once
                        // but does not post again.
                        handler.postDelayed(this, SettingsActivity.getPartyModePollInterval(kinActivity));
                    }
                }
            }
        );
    }

    @Override
    public void reload() {
        // The album is fetched again off the main thread, then listed anew.
        new AsyncTask<Pc, Void, Pc>() {
            @Override
            protected Pc doInBackground(Pc... pcs) {
                pcs[0].invalidate();
                // getSize() is called after invalidate() only for its effect; the returned size is
                // unused.
                pcs[0].getSize();
                return pcs[0];
            }

            @Override
            protected void onPostExecute(Pc pc) {
                // A new adapter is bound on each poll rather than notifying the old one.
                list.setAdapter(new NativePartyAdapter(kinActivity, 0, pc, kinActivity.getWindowManager().getDefaultDisplay()));
            }
        }.execute(kinActivity.getPc());
    }

    @Override
    public void onStop() {
        super.onStop();
        stop = true;
    }

}
