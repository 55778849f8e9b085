/*
 * Listener types that mirror AdapterView's but receive a HackedAdapterView as parent, so a
 * HackedGallery can hand itself to them.
 */
package com.zalvirex.gallery.ui;

import android.view.View;
import android.widget.Adapter;

/** The item listeners of HackedGallery. */
public interface HackedAdapterView<T extends Adapter> {
    interface OnItemClickListener {
        void onItemClick(HackedAdapterView<?> parent, View view, int position, long id);
    }

    interface OnItemLongClickListener {
        boolean onItemLongClick(HackedAdapterView<?> parent, View view, int position, long id);
    }
}
