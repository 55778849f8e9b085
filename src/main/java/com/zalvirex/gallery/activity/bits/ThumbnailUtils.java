/*
 * Decodes an image file at a reduced sample size, reading only its bounds first, then crops a
 * micro thumbnail to a square or shrinks a larger one to fit its long-side limit.
 */
package com.zalvirex.gallery.activity.bits;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * Thumbnails decoded from an image file: MICRO_KIND is a 96x96 centre crop, other kinds have a
 * long side of at most 512. Unlike the framework's, it leaves EXIF rotation to the caller.
 */
public class ThumbnailUtils {
    public static Bitmap createImageThumbnail(String filePath, int kind) {
        boolean micro = kind == MediaStore.Images.Thumbnails.MICRO_KIND;
        int size = micro ? 96 : 512;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, o);
        // An unreadable or non-image file gives no positive size, so null is returned.
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        o.inJustDecodeBounds = false;
        // Micro divides the short side, so the crop still fills 96; other kinds divide the long
        // side. For example, 4000x3000 micro gives 3000/96 = 31, and a picture under the limit
        // gives 0, which is raised to 1.
        o.inSampleSize = Math.max(1, (micro ? Math.min(o.outWidth, o.outHeight) : Math.max(o.outWidth, o.outHeight)) / size);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, o);
        if (bitmap == null) {
            return null;
        }
        if (micro) {
            return android.media.ThumbnailUtils.extractThumbnail(bitmap, size, size, android.media.ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Never enlarges: a bitmap already within 512 is returned as decoded.
        return scale >= 1 ? bitmap : Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }
}
