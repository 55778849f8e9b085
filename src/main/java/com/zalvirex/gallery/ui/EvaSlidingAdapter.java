/*
 * List adapter that turns each Pc item into an EvaSlidingAdapterView, a sliding strip of that
 * item's pictures. All rows share one square size taken from settings and one context-menu
 * callback.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalvirex.gallery.activity.SettingsActivity;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Picture;

import java.util.List;

public class EvaSlidingAdapter extends ArrayAdapter<Pc> {
    private final Callback callback;
    public final ViewGroup.LayoutParams layoutParams;

    public EvaSlidingAdapter(final Context context, final EvaSlidingAdapter.Callback callback, int textViewResourceId, List<? extends Pc> objects) {
        // The wildcard list is cast so that ArrayAdapter<Pc> can hold it as given.
        super(context, textViewResourceId, (List<Pc>) objects);
        this.callback = callback;
        layoutParams = new ViewGroup.LayoutParams(SettingsActivity.getHomeImageSize(context), SettingsActivity.getHomeImageSize(context));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EvaSlidingAdapterView evaSlidingAdapterView = null;
        // A new row view is built on every call and convertView is not reused. If construction
        // throws, the error goes to Boot and the method returns null.
        try {
            evaSlidingAdapterView = new EvaSlidingAdapterView(getContext(), callback, getItem(position), position, layoutParams);
        } catch (Exception e) {
            Boot.getInstance().error(e);
        }
        return evaSlidingAdapterView;
    }

    public interface Callback {
        void onContextMenu(Picture picture);
    }

}
