package com.zalvirex.gallery.activity;

import com.zalvirex.gallery.domain.Picture;

/**
 * something to do with Pictures
 */
public interface PictureCallback {
    /**
     * Invoked with the selected Picture; implementers choose the action.
     */
    public void onSelected(Picture picture);
}
