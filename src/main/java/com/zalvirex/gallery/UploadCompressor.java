/*
 * Turns one gallery image into a smaller JPEG in the app cache for upload. process gets a bitmap
 * in one of two ways: a MediaStore mini thumbnail, or a full decode that is subsampled. It then
 * scales the bitmap further when needed, turns the pixels upright, writes the JPEG to a temp file
 * and copies the source EXIF into that file. getCompressedStream and getSize call process on first
 * use, and size serves as the done flag. close deletes the temp file, so it belongs after the
 * stream has been read.
 */
package com.zalvirex.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zalvirex.gallery.activity.fragment.SelectImagesFragment;
import com.zalvirex.gallery.service.UploadService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadCompressor {

    private static final String TAG = "UploadCompressor";
    private final File tempDir;
    private File tempFile;
    private final Context context;
    private final int quality;
    private final UploadService.ImageItem item;
    /**
     * Stays null until process finishes, and both getters check it to decide whether work is still
     * needed. It is set last, so it holds the file length after the EXIF block was written.
     */
    private Long size = null;

    public UploadCompressor(int quality, int targetLongSide, Context context, UploadService.ImageItem item) {
        this.quality = quality;
        this.targetLongSide = targetLongSide;
        this.context = context;
        tempDir = context.getCacheDir();
        this.item = item;
    }

    /**
     * Zero asks for the original size; getThumbBitmap replaces zero with the decoded long side, so
     * by the time process computes the scale this is a real pixel count and the scale comes out as
     * 1.
     */
    private int targetLongSide;

    public InputStream getCompressedStream() throws IOException {
        if (size == null) {
            process();
        }

        return new BufferedInputStream(new FileInputStream(tempFile), 8192);
    }

    public Long getSize() throws IOException {
        if (size == null) {
            process();
        }

        return size;
    }

    public void close() {
        // Deletes the file written by process; the stream from getCompressedStream reads from that
        // file, so call this only after the stream is finished.
        tempFile.delete();
    }

    public void process() throws IOException {
        // Only one instance decodes and compresses at a time.
        synchronized (UploadCompressor.class) {
            // Must run before the scale is computed, because it may rewrite targetLongSide from
            // zero.
            Bitmap bm = getThumbBitmap(item);

            int width = bm.getWidth();
            int height = bm.getHeight();
            int longSide = Math.max(width, height);
            Log.d(TAG, "longSide after decode: " + longSide);

            // Example: a 4000 px image with a target of 1600 is subsampled by 2 to 2000 px, giving
            // 1600 / 2000 = 0.8.
            float scale = ((float) targetLongSide) / ((float) longSide);
            Log.d(TAG, "scale: " + scale);

            Bitmap decoded;
            // Below 0.85 the bitmap is resampled; at or above it the decode is kept as is, so 1600
            // / 1800 ≈ 0.89 leaves an 1800 px image, up to about 18% over target.
            if (scale < .85) {
                decoded = scale(bm, scale);
            } else {
                decoded = bm;
            }

            // A nonzero item orientation takes precedence; the EXIF-derived correction is
            // consulted only when it is zero.
            if (item.orientation == 0) {
                int exifRotationCorrectionNeeded = item
                    .getExifRotationCorrectionNeeded();
                Log.d(TAG, "exifRotationCorrectionNeeded: " + exifRotationCorrectionNeeded);
                if (exifRotationCorrectionNeeded != 0) {
                    decoded = SelectImagesFragment.ensureOrientationCorrect(decoded,
                        exifRotationCorrectionNeeded);
                }
            } else {
                decoded = SelectImagesFragment.ensureOrientationCorrect(decoded, item.orientation);
            }

            // Dimensions are read after rotation, so a 90 degree turn swaps width and height in
            // what doExif writes.
            int finalHeight = decoded.getHeight();
            int finalWidth = decoded.getWidth();
            int reducedLongSide = Math.max(finalWidth, finalHeight);
            Log.d(TAG, "reducedLongSide: " + reducedLongSide);

            Log.d(TAG, "compressing: " + quality);
            long startTime = System.currentTimeMillis();
            // Each call to process creates a new temp file in the cache directory.
            tempFile = File.createTempFile("upl", "cmp", tempDir);
            OutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile), 8192);
            compress(decoded, out);
            // The stream is closed before doExif so the JPEG is complete on disk when
            // ExifInterface reopens and rewrites it.
            out.close();
            long compressTime = System.currentTimeMillis() - startTime;
            Log.d(TAG, "Tcompress: " + compressTime);
            Log.d(TAG, "compressed size: " + tempFile.length());

            startTime = System.currentTimeMillis();
            doExif(item, finalHeight, finalWidth);
            long doExifTime = System.currentTimeMillis() - startTime;
            Log.d(TAG, "Texif: " + doExifTime);

            size = tempFile.length();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private Bitmap getThumbBitmap(UploadService.ImageItem item) throws FileNotFoundException {
        Bitmap bm;
        // At 512 or less, the MediaStore mini thumbnail (by imageId) is used instead of decoding
        // the full image; zero, meaning the original size, decodes the full image.
        if (targetLongSide > 0 && targetLongSide <= 512) {
            bm = MediaStore.Images.Thumbnails.getThumbnail(
                    context.getContentResolver(), item.imageId.intValue(),
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } else {

            Uri stream = item.uri;

            BitmapFactory.Options o = new BitmapFactory.Options();
            // This bounds-only pass reads the header for the dimensions without allocating pixels;
            // it uses its own opened stream, separate from the one decoded below.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(open(stream), null, o);

            // decode large enough
            final BitmapFactory.Options o2 = new BitmapFactory.Options();
            int width = o.outWidth;
            int height = o.outHeight;
            int longSide = Math.max(width, height);
            Log.d(TAG, "longSide: " + longSide);

            if (targetLongSide == 0) {
                targetLongSide = longSide;
            }
            Log.d(TAG, "targetLongSide: " + targetLongSide);
            // Integer division: 4000 / 1600 gives 2 and 1000 / 1600 gives 0; a result of 1 or less
            // leaves inSampleSize at its default, so the image decodes at full size.
            int sampling = longSide / targetLongSide;
            if (sampling > 1) {
                Log.d(TAG, "sampling: " + sampling);
                o2.inSampleSize = sampling;
            }

            Log.d(TAG, "decoding: " + stream);
            long startTime = System.currentTimeMillis();
            bm = BitmapFactory.decodeStream(
                    new BufferedInputStream(open(stream), 8192)
                    , null, o2
            );
            long decodeTime = System.currentTimeMillis() - startTime;
            Log.d(TAG, "Tdecode: " + decodeTime);
        }
        return bm;
    }

    private void doExif(UploadService.ImageItem item, int finalHeight, int finalWidth) throws IOException {
        ExifInterface oldExif = new ExifInterface(item.imagePath);
        ExifInterface newExif = new ExifInterface(tempFile.getAbsolutePath());
        ExifCopier copier = new ExifCopier(oldExif, newExif);
        copier.copy();
        // Width and length come from the final bitmap and replace the values copied from the
        // source.
        newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(finalWidth));
        newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(finalHeight));
        // The pixels were turned upright above, so the copied orientation must not turn them again.
        if (item.orientation != 0 || item.getExifRotationCorrectionNeeded() != 0) {
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        }
        newExif.saveAttributes();
    }

    private void compress(Bitmap decoded, OutputStream out) {
        decoded.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The bitmap is recycled here, so it must not be used after compress returns.
        decoded.recycle();
    }

    private InputStream open(Uri stream) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(stream);
    }

    private Bitmap scale(Bitmap b, float scale) {
        Log.d(TAG, "scaling: " + scale);
        long startTime = System.currentTimeMillis();
        // Create matrix for scaling the Bitmap.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Return reduced size bitmap.
        Bitmap newBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        long scaleTime = System.currentTimeMillis() - startTime;
        Log.d(TAG, "Tscale: " + scaleTime);
        // The source bitmap is recycled once the scaled copy exists, so callers must use only the
        // returned bitmap.
        b.recycle();
        return newBitmap;
    }

}
