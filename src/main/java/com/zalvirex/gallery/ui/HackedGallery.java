/*
 * Extends the stock Gallery with two no-op hooks and with listener setters that take
 * HackedAdapterView listeners and adapt them to AdapterView ones.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * A Gallery whose scroll hooks subclasses can override. android.widget.Gallery never calls these
 * two, so here they are inert: the gallery centres and snaps as a stock one does.
 */
public class HackedGallery extends Gallery implements HackedAdapterView<SpinnerAdapter> {

    public HackedGallery(Context context) {
        super(context);
    }

    /**
     * Passes the drag distance through unchanged, so no limit applies.
     */
    int getLimitedMotionScrollAmount(boolean motionToLeft, int deltaX) {
        return deltaX;
    }

    public void scrollIntoSlots() {
    }

    public void setOnItemClickListener(final HackedAdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports this gallery as the parent, so listeners see the HackedAdapterView type
                // rather than the AdapterView.
                listener.onItemClick(HackedGallery.this, view, position, id);
            }
        });
    }

    public void setOnItemLongClickListener(final HackedAdapterView.OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener's result is returned as is, so whether the long press counts as
                // handled is the listener's choice.
                return listener.onItemLongClick(HackedGallery.this, view, position, id);
            }
        });
    }
}
