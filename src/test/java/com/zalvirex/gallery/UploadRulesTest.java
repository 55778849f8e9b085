/*
 * Unit-level checks of the upload pipeline without any screen. The compressor is given quality and
 * long-side values read from preferences and a picture file written to the cache directory; its
 * output is decoded for size and read back for EXIF. The executor test shows that changing the
 * concurrency settings replaces the thread pool and lets the old pool's thread end. The picture
 * helper builds a JPEG of random pixels and wraps it in an ImageItem; bounds() reads only the
 * output's dimensions.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zalvirex.gallery.activity.SettingsActivity;
import com.zalvirex.gallery.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadRulesTest {
    /**
     * The application supplies both the default preferences and the cache directory used by the
     * tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A big camera picture: sampled and scaled to the set long side, turned upright, its EXIF kept; a zero long side keeps its size. */
    @Test
    public void bigPictureIsResizedTurnedAndKeepsExif() throws Exception {
        // Values are stored as strings, the same form the list preferences use.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("uploadResizeLongSide", "800").putString("uploadResizeQuality", "70").commit();
        // A 2000x1000 landscape picture.
        UploadService.ImageItem item = picture(2000, 1000);
        ExifInterface exif = new ExifInterface(item.imagePath);
        exif.setAttribute(ExifInterface.TAG_MAKE, "Kodak");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2011:05:04 10:20:30");
        // EXIF orientation 6 means the stored pixels must be turned 90 degrees clockwise to
        // display upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // The getters read back the 70 and 800 just written.
        UploadCompressor c = new UploadCompressor(SettingsActivity.getUploadResizeQuality(app),
                SettingsActivity.getUploadResizeLongSide(app), app, item);
        BitmapFactory.Options o = bounds(c);
        // 2000x1000 scaled to a long side of 800 gives 800x400. Turning it upright swaps that to
        // 400 wide and 800 high.
        assertEquals(400, o.outWidth);
        assertEquals(800, o.outHeight);
        exif = new ExifInterface(c.getCompressedStream());
        assertEquals("Kodak", exif.getAttribute(ExifInterface.TAG_MAKE));
        // The time written as DateTime comes back as DateTimeOriginal, and the dimension tags
        // match the new size.
        assertEquals("2011:05:04 10:20:30", exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
        assertEquals("400", exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        assertEquals("800", exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
        // Since the pixels are now upright, the orientation tag is reset to normal.
        assertEquals(ExifInterface.ORIENTATION_NORMAL, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // A long side of 0 leaves the 2000 width unchanged.
        assertEquals(2000, bounds(new UploadCompressor(70, 0, app, picture(2000, 1000))).outWidth);
    }

    /** A pool replaced when the connection's concurrency changes lets its idle thread end. */
    @Test
    public void replacedPoolEndsItsThread() throws Exception {
        // Starts with a pool of one thread.
        UploadExecutor executor = new UploadExecutor(app, 1);
        // get() waits for the task and returns the worker thread it ran on.
        Thread first = executor.submit("first", new Callable<Thread>() {
            public Thread call() {
                return Thread.currentThread();
            }
        }).get();
        // Both connection kinds are set to 3, so the change is seen whichever connection counts as
        // current.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("concurrentUploadsWiFi", "3").putString("concurrentUploadsCell", "3").commit();
        // The next submit notices the new concurrency and replaces the pool. The task itself does
        // nothing, and get() waits for it.
        executor.submit(Uri.parse("content://media/external/images/media/1"), null, new Runnable() {
            public void run() {
            }
        }).get();
        // Waits up to 5 seconds for the first pool's thread to end.
        first.join(5000);
        assertFalse(first.isAlive());
    }

    private UploadService.ImageItem picture(int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same pixels on every run.
        Random random = new Random(1);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                image.setRGB(x, y, random.nextInt());
        // The file lives under the app's cache directory.
        File file = File.createTempFile("pic", ".jpg", app.getCacheDir());
        ImageIO.write(image, "jpg", file);
        // ImageItem is an inner class, so it needs an enclosing UploadService instance.
        UploadService.ImageItem item = new UploadService().new ImageItem();
        item.imagePath = file.getPath();
        item.uri = Uri.fromFile(file);
        return item;
    }

    private static BitmapFactory.Options bounds(UploadCompressor c) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the dimensions are decoded into outWidth and outHeight; no pixels are allocated.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(c.getCompressedStream(), null, o);
        return o;
    }
}
