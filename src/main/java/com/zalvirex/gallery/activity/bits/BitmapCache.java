/*
 * Keeps up to ten bitmaps by key in an LRU cache and recycles each bitmap the cache removes.
 */
package com.zalvirex.gallery.activity.bits;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {

    /**
     * With no sizeOf override, LruCache counts entries, so 10 means ten bitmaps regardless of
     * their pixel size.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10) {
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // free the bitmap once it leaves the cache
            oldValue.recycle();
        }
    };

    public void put(String key, Bitmap bm) {
        cache.put(key, bm);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

}
