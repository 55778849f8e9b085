// Stands in for the device's picture gallery: MediaStore's images provider (authority "media").
// Its rows are the image files in the camera folder (DCIM/Camera on external storage), each given
// an id when first seen, as the media scanner would; content://media/external/images/media/<id>
// opens the file. Only the "external" volume holds pictures; their orientation column is 0, so the
// app reads the EXIF itself.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class Pictures extends ContentProvider {
    private static final String[] COLUMNS = {Media._ID, Media.DATA, Media.SIZE, Media.MINI_THUMB_MAGIC,
            Media.DISPLAY_NAME, Media.MIME_TYPE, Media.ORIENTATION, Media.DATE_TAKEN, Media.DATE_ADDED};
    /** Ids by path, in the order the files were first seen. */
    private static final Map<String, Long> ids = new HashMap<String, Long>();

    /** Puts the gallery on the device: the app's content resolver then reaches it. */
    public static void install() {
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
    }

    public static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    /** Saves a width x height JPEG in the camera folder and tells the observers, as the camera app does. */
    public static Uri take(String name, int width, int height) throws IOException {
        File file = new File(folder(), name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        scan();
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Media.EXTERNAL_CONTENT_URI, null);
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, ids.get(file.getPath()));
    }

    /** The pictures present, by id. */
    private static synchronized Map<Long, File> scan() {
        File[] files = folder().listFiles();
        Map<Long, File> rows = new TreeMap<Long, File>();
        if (files != null) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
            for (File f : files) {
                if (mime(f) != null) {
                    if (!ids.containsKey(f.getPath())) {
                        ids.put(f.getPath(), ids.size() + 1L);
                    }
                    rows.put(ids.get(f.getPath()), f);
                }
            }
        }
        return rows;
    }

    private static String mime(File f) {
        String type = URLConnection.guessContentTypeFromName(f.getName());
        return type != null && type.startsWith("image/") ? type : null;
    }

    private static File file(Uri uri) {
        String id = uri.getLastPathSegment();
        return id != null && id.matches("\\d+") ? scan().get(Long.valueOf(id)) : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Rows in id order, or newest first for a "... DESC" order (dates follow ids here). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (!"external".equals(path.get(0))) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        List<Map.Entry<Long, File>> rows = new ArrayList<Map.Entry<Long, File>>(scan().entrySet());
        if (sortOrder != null && sortOrder.endsWith("DESC")) {
            Collections.reverse(rows);
        }
        for (Map.Entry<Long, File> row : rows) {
            File f = row.getValue();
            // Rows are kept or dropped only by the id in the path. The selection and selectionArgs
            // are never applied here, unlike MediaStore, which filters rows by the selection. Any
            // sortOrder that does not end in DESC leaves rows in id order, whatever column it
            // names.
            if (path.size() < 4 || path.get(3).equals(String.valueOf(row.getKey()))) {
                cursor.newRow().add(Media._ID, row.getKey()).add(Media.DATA, f.getPath()).add(Media.SIZE, f.length())
                        .add(Media.MINI_THUMB_MAGIC, row.getKey()).add(Media.DISPLAY_NAME, f.getName())
                        .add(Media.MIME_TYPE, mime(f)).add(Media.ORIENTATION, 0)
                        .add(Media.DATE_TAKEN, f.lastModified()).add(Media.DATE_ADDED, f.lastModified() / 1000);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = file(uri);
        if (f == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        File f = file(uri);
        return f == null ? null : mime(f);
    }

    // The gallery takes no writes from the app.

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
