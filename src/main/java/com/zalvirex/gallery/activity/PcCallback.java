package com.zalvirex.gallery.activity;

import com.zalvirex.gallery.ui.Pc;

/**
 * caller wants to do something with a pc
 */
public interface PcCallback {

    /**
     * Invoked with the selected Pc; implementers decide what to do with it.
     */
    public void onSelected(final Pc pc);

}
