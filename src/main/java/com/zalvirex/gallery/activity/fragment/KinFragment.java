/*
 * Base for the gallery's fragments. It holds the host KinAlbumListActivity, the inflated root view
 * and an invalidated flag, and offers view lookup, visibility and refresh helpers. As a
 * PushUpdateListener, its comment handler updates at once when visible. Otherwise it marks the
 * fragment invalidated, so the next onResume runs update() once and clears the flag. refresh()
 * runs invalidate() in a background progress task and then repaint(), reporting a network problem
 * if repaint throws. Instances are retained across configuration changes and take part in the
 * options menu.
 */
package com.zalvirex.gallery.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.PushUpdateListener;
import com.zalvirex.gallery.activity.bits.OneTimeThing;
import com.zalvirex.gallery.domain.PcListType;
import com.zalvirex.gallery.domain.User;

public abstract class KinFragment extends Fragment implements PushUpdateListener {

    protected KinAlbumListActivity kinActivity;
    protected View view;
    /**
     * Set by invalidate() and consumed by onResume, which calls update() once and resets it.
     */
    protected boolean invalidated = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosting by any other activity type throws ClassCastException here.
        kinActivity = (KinAlbumListActivity) activity;
    }
    private static final String TAG = "KinFragment";

    private String getDebugTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (invalidated) {
            update();
            invalidated = false;
        }
    }

    @Override
    public void onDetach() {
        // Fragment will no longer be valid
        Log.d(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Fragment will no longer be valid
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * The cast is unchecked, so a wrong target type fails only where the result is used; view must
     * already be set by onCreateView.
     */
    protected <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives activity recreation; onAttach then rebinds kinActivity to
        // the new activity.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    public void invalidate () {
        invalidated = true;
    }
    protected User getUser() {
        return kinActivity.getCurrentUser();
    }


    @Override
    public void commentEvent(KinAlbumListActivity.PushUpdate pushUpdate) {
        if (!isVisible()) {
            invalidate();
        } else {
            update();
        }
    }

    @Override
    public void likeEvent(KinAlbumListActivity.PushUpdate pushUpdate) {

    }

    @Override
    public void uploadEvent(KinAlbumListActivity.PushUpdate pushUpdate) {

    }

    @Override
    public boolean anyEvent(KinAlbumListActivity.PushUpdate pushUpdate) {
        return false;
    }

    public void update() {

    }

    protected void showHide(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showHide(View view, OneTimeThing oneTimeThing) {
        // The view is shown when checkAndSetDone returns false and hidden when it returns true.
        showHide(view, !oneTimeThing.checkAndSetDone(view.getContext()));
    }

    protected void showHide(int id, OneTimeThing oneTimeThing) {
        showHide(findViewById(id), !oneTimeThing.checkAndSetDone(view.getContext()));
    }

    public void setPcListType(PcListType pcListType) {
    }

    public void repaint () {

    }

    public void refresh() {
        new ProgressTask<Object>(kinActivity, "Refreshing...") {
            @Override
            protected Object doInBackground(Object... params) {
                // invalidate() runs on the background thread, so subclass overrides do their
                // clearing off the main thread.
                invalidate();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                try {
                // repaint() runs on the main thread once the task is done; any exception is
                // reported as a network problem rather than crashing.
                repaint();
                } catch (Exception e) {
                    e.printStackTrace();
                    kinActivity.networkOops();
                }
            }
        }.execute();
    }

    protected View setOnClickListener(int id, View.OnClickListener onClicklistener) {
        View view = findViewById(id);
        view.setOnClickListener(onClicklistener);
        return view;
    }

    protected void setVisible(View view, boolean visible) {
        // INVISIBLE keeps the hidden view's layout space, as in showHide.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

}
