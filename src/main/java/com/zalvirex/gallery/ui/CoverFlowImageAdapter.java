/*
 * Gives a cover-flow view the picture count and bitmaps of one album. Both values come from a
 * PictureFetcher built for that album.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.zalvirex.gallery.domain.Album;

public class CoverFlowImageAdapter {

    private final PictureFetcher pictureFetcher;
    private final ViewGroup.LayoutParams layoutParams;

    public CoverFlowImageAdapter(Context context, Album album, final ViewGroup.LayoutParams layoutParams) {
        pictureFetcher = new PictureFetcher(context, album, true);
        this.layoutParams = layoutParams;
    }

    public int getCount() {
        return pictureFetcher.getSize();
    }

    /**
     * The index is passed straight to the fetcher, so it should lie between 0 and getCount() minus
     * 1.
     */
    protected Bitmap createBitmap(final int i) {
        return pictureFetcher.getBitmap(i);
    }

}
