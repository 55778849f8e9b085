/*
 * Runs an Android service, both started and bound, that uploads images from the device media
 * store. A start intent carries either a push message, which goes to a registered PushCallback, or
 * an upload request. For an upload request, each image URI is looked up in the media store,
 * wrapped as a plain or compressed Uploader.ImageSource, and queued on the shared UploadExecutor,
 * keyed by URI. The first start command also registers a media store observer. On each change it
 * picks the newest image, whose id must exceed the one saved in shared preferences, and either
 * uploads it to the default target or asks the user. Clients bind through LocalBinder to inspect,
 * cancel or extend the queue and to fill the callback fields the service reads.
 */
package com.zalvirex.gallery.service;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Binder;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.UploadCompressor;
import com.zalvirex.gallery.UploadExecutor;
import com.zalvirex.gallery.Uploader;
import com.zalvirex.gallery.activity.SettingsActivity;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.domain.Repo;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.intent.UploadIntention;
import com.zalvirex.gallery.ui.Notifier;
import com.zalvirex.gallery.ui.Pc;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class UploadService extends Service {

    private static final String TAG = "UploadService";
    /**
     * Static, so the latest "token" extra from any non-push start intent stays visible class-wide
     * and outlives this instance; an intent without the extra leaves it unchanged.
     */
    public static String token;

    /**
     * The callback registered when an upload is submitted is passed into that Uploader, so
     * registering a new one later does not reach uploads already queued.
     */
    public interface ProgressCallback {
        void notify(Uploader uploader, int progress, int total);
    }

    /**
     * Receives the raw intent of a push-message start command; such intents are not otherwise
     * processed.
     */
    public interface PushCallback {
        void notify(Intent intent);
    }

    /**
     * Called before submitting each batch: once for a single URI and once more for a URI list, so
     * an intent carrying both triggers it twice.
     */
    public interface UploadStartCallback {
        void notify(Intent intent);
    }

    /**
     * Shared by the upload tasks and LocalBinder; entries are keyed by image URI so a bound client
     * can look up the Uploader for a given image.
     */
    private UploadExecutor executor = new UploadExecutor(this, 1);
    /**
     * Used when an intent gives no target, and on the media store observer path; set by an intent
     * that has an Eva but no image.
     */
    private Pc defaultEva;
    /**
     * Reloaded from preferences on every findWork call, so it only mirrors the stored value.
     */
    private Integer lastId;
    private PushCallback pushCallback;
    private ProgressCallback progressCallback;
    private UploadStartCallback uploadStartCallback;
    private MyContentObserver myContentObserver;
    /**
     * A null value here means watch has not registered the observer yet.
     */
    private RefreshHandler refreshHandler;

    public UploadService() {
        log("<ctor>");
    }

    @Override
    public IBinder onBind(Intent intent) {
        log("onBind");
        // A new binder is made per bind, and it holds the service only weakly.
        return new LocalBinder(this);
    }

    public UploadExecutor getExecutor() {
        return executor;
    }

    @Override
    public void onCreate() {
        log("onCreate " + executor.getActiveCount());
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, hence the null
        // check; any exception from handleIntent is printed and swallowed so one bad intent does
        // not end the service.
        log("onStartCommand: " + intent);
        // Once started (by the camera button, say), new pictures in the media store are offered.
        watch();
        if (intent != null) {
            try {
                handleIntent(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return START_STICKY;
    }

    private void handleIntent(Intent intent) {
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            if (pushCallback != null) {
                pushCallback.notify(intent);
            }
        } else {
            // Every non-push intent, including token-only or default-target ones, first puts the
            // service in the foreground with an ongoing notification.
            int icon = R.drawable.ic_hdpi_hippiepix;
            CharSequence tickerText = "Uploading";
            long when = System.currentTimeMillis();

            Notification notification = new Notification(icon, tickerText, when);

            Context context = this;
            CharSequence contentTitle = "Kodak Gallery";
            CharSequence contentText = "Uploading in Progress";
            Intent notificationIntent = null;
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

            // The upload task calls stopForeground once the executor reports no active uploads.
            startForeground(2, notification);

            String t = intent.getStringExtra("token");
            if (t != null) {
                log("Got token");
                token = t;
            }

            UploadIntention uploadIntention = new UploadIntention(intent);
            Uri uri = uploadIntention.getImageUri();
            List<Uri> uris = uploadIntention.getImageUris();

            Pc eva = uploadIntention.getEva();
            // An intent with an Eva and no images only sets the default. One with images but no
            // Eva submits with null, and submit then falls back to defaultEva. One with neither
            // submits nothing.
            if (uris == null && uri == null && eva != null) {
                defaultEva = eva;
            } else {
                try {
                    // A FileNotFoundException from the single URI skips the whole list; one thrown
                    // mid-list stops there, while earlier URIs stay queued.
                    if (uri != null) {
                        if (uploadStartCallback != null) {
                            uploadStartCallback.notify(intent);
                        }
                        submit(uri, eva);
                    }
                    if (uris != null) {
                        if (uploadStartCallback != null) {
                            uploadStartCallback.notify(intent);
                        }
                        for (Uri uri1 : uris) {
                            submit(uri1, eva);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * This token-only intent still passes through the foreground step in handleIntent.
     */
    public static void tellServiceInstallShareToken(Context starter, String token) {
        Intent intent = new Intent(starter, UploadService.class);
        intent.putExtra("token", token);
        starter.startService(intent);
    }

    /**
     * Puts the Eva under the "eva" extra through Repo, with no image attached.
     */
    public static void tellServiceDefaultEva(Activity starter, Eva eva) {
        Intent intent = new Intent(starter, UploadService.class);
        Repo.putExtra(intent, "eva", eva);
        starter.startService(intent);
    }

    public static void tellServiceToUpload(Activity starter, Pc eva, Uri uri) {
        Intent intent = UploadIntention.createUploadIntent(starter, eva, uri);
        starter.startService(intent);
    }

    /**
     * Registers only once. Descendant notification is on, so changes to single image rows also
     * fire. The Handler binds to the looper of the thread running onStartCommand, and onChange
     * runs there.
     */
    private void watch() {
        if (refreshHandler == null) {
            refreshHandler = new RefreshHandler();
            myContentObserver = new MyContentObserver(refreshHandler);
            ContentResolver resolver = getContentResolver();
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, myContentObserver);
            log("watching");
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        log("Destroyed !!! !!! !!!");
        super.onDestroy();
    }

    /**
     * Only an image id above the stored one is acted on. Stored 41 and newest 42: 42 is saved and
     * handled, and a later change whose newest is still 42 is ignored. With nothing stored, the
     * default -1 lets any non-negative id through. The id is saved before submit, so a failed
     * submit is not retried here.
     */
    private void findWork(ImageItem item) {
        SharedPreferences preferences = getSharedPreferences("User", MODE_PRIVATE);
        lastId = preferences.getInt("lastId", -1);
        if (item != null && (lastId == null || item.imageId > lastId)) {
            lastId = item.imageId;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("lastId", lastId);
            editor.commit();

            Uri uri = item.uri;
            log("findWork: " + uri);
            // With a default target the image is queued at once; otherwise the user is only shown
            // a notification.
            if (defaultEva != null) {
                try {
                    submit(uri, defaultEva);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Notifier.notifyUser(getApplicationContext(),
                        "Upload to HippiePix?", "HippiePix", "Upload?");
            }

        }
    }

    /**
     * Resolves the target, looks the image up in the media store and opens its stream. It then
     * builds the image source, compressed if the settings ask for it, and queues a task that runs
     * the Uploader. The lookup retry can block the calling thread for two seconds.
     */
    private void submit(final Uri uri, final Pc eva) throws FileNotFoundException {
        log("Uploading: " + uri);
        // If both the argument and the default are null, the later pc calls throw
        // NullPointerException, which the caller's catch handles.
        final Pc pc = eva != null ? eva : defaultEva;
        log("Eva: " + pc);
        ImageItem item = findItem(uri);

        // the media store may not have indexed the image yet
        if (item == null) {
            // Only one retry is made; if the row is still absent the method throws
            // FileNotFoundException and nothing is queued.
            try {
                log("Image Not Ready, Waiting...");
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            item = findItem(uri);
        }
        if (item == null) {
            throw new FileNotFoundException("not in the media store: " + uri);
        }
        log("Image Ready");

        // The size comes from the media store SIZE column and serves as the fallback size when
        // compression fails.
        final Long realSize = item.imageSize;
        ContentResolver resolver = getContentResolver();
        log("Got ContentResolver");
        // The stream is opened now, before queuing, and is shared by the plain source and the
        // compression fallback.
        final InputStream img = resolver.openInputStream(uri);
        log("Got InputStream");
        String uploadLink = pc.getUploadLink();
        log("Got uploadLink");
        User user = pc.getUser();
        final String email = user.getEmail();


        Uploader.ImageSource imageSourceSimple = Uploader.ImageSource.SimpleImageSource.newInstance(item, img, realSize);
        Uploader.ImageSource imageSourceCompressed = null;
        // If the UploadCompressor constructor throws, the catch below uses the plain source
        // instead.
        if (SettingsActivity.shouldUploadResize(this)) {
            try {
                log("Compressing");
                final UploadCompressor uploadCompressor = new UploadCompressor(SettingsActivity.getUploadResizeQuality(this),
                        SettingsActivity.getUploadResizeLongSide(this), this, item);

                final ImageItem finalItem = item;
                // Each getter falls back on its own: a failed stream gives the original stream,
                // and a failed size gives realSize. One failing call can therefore pair an
                // original stream with a compressed size. isCompressed stays true after a
                // fallback, so the task still closes the compressor.
                imageSourceCompressed = new Uploader.ImageSource() {

                    @Override
                    public InputStream getInputStream() {
                        try {
                            return uploadCompressor.getCompressedStream();
                        } catch (Throwable t) {
                            Log.e("UploadService", "Compression Failed getInputStream(): " + t.getMessage() + " Error: " + t.toString() + " ImageItem:" + finalItem.toString());
                            return img;
                        }
                    }

                    @Override
                    public Long getSize() {
                        try {
                            return uploadCompressor.getSize();
                        } catch (Throwable t) {
                            Log.e("UploadService", "Compression Failed getSize(): " + t.getMessage() + " Error: " + t.toString() + " ImageItem:" + finalItem.toString());
                            return realSize;
                        }
                    }

                    @Override
                    public boolean isCompressed() {
                        return true;
                    }

                    @Override
                    public Integer getImageId() {
                        return finalItem.imageId;
                    }

                    @Override
                    public Uri getUri() {
                        return finalItem.uri;
                    }

                    @Override
                    public Long getDateTaken() {
                        return finalItem.dateTaken;
                    }

                    @Override
                    public UploadCompressor getCompressor() {
                        return uploadCompressor;
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
                imageSourceCompressed = imageSourceSimple;
            }
        } else {
            imageSourceCompressed = imageSourceSimple;
        }

        // The progress callback value is read here, at submit time.
        Uploader uploader = new Uploader(uploadLink, email, imageSourceCompressed, item.imageName, null, pc.getUser().getSession(), Boot.getUserAgent(this), progressCallback);
        log("Got new Uploader");


        final Uploader finalUploader = uploader;
        final Uploader.ImageSource finalImageSource = imageSourceCompressed;
        // Runs on the executor. After upload it removes the URI entry, and it notifies only on a
        // failed upload that was not cancelled. It leaves the foreground when no uploads remain.
        // If run throws, those steps are skipped and the exception is only printed.
        Runnable uploaderTask = new Runnable() {
            @Override
            public void run() {
                try {
                    finalUploader.run();
                    executor.remove(uri);
                    if (!finalUploader.wasCancelled()) {
                        notifyUser(uri, finalImageSource.getSize(), pc, finalUploader);
                    }

                    if (executor.getActiveCount() == 0) {
                        stopForeground(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing the compressor is logged as deleting its temp file; failures there
                    // are only logged.
                    if (finalImageSource.isCompressed()) {
                        try {
                            finalImageSource.getCompressor().close();
                        } catch (Exception e) {
                            log("Unable to delete temp compress file");
                        }
                    }
                }

            }
        };
        log("Submitting");
        // Keyed by URI, so LocalBinder.getUploader(uri) can return this Uploader while it is
        // queued.
        executor.submit(uri, uploader, uploaderTask);

        log("Upload Thread Spawned");
    }

    private void notifyUser(Uri uri, Long realSize, Pc eva, Uploader uploader) {
        // Successful uploads produce no notification; a failure shows the server response as the
        // message.
        if (uploader.isFailed()) {
            Notifier.notifyUser(getApplicationContext(), uploader.getResponse(), "", "Upload Failed!");
        }
    }

    private static void log(Object m) {
        Log.d(TAG, String.valueOf(m));
    }


    /**
     * Takes the last row of the unsorted query as the newest image. It returns null when there are
     * no rows or that row has no MINI_THUMB_MAGIC value, which the observer treats as not ready.
     */
    private ImageItem findLatestItem() {
        Cursor cursor = queryImage(UploadService.this);
        ImageItem item = null;
        if (cursor.moveToLast()) {
            String imageThumb = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC));
            if (imageThumb != null) {
                item = itemFromCursor(cursor);
                log("findLatestItem() --> " + item);
            }
        }
        cursor.close();
        return item;
    }

    /**
     * This projection is shared by both queries; itemFromCursor reads columns by name, so their
     * order does not matter.
     */
    public static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MINI_THUMB_MAGIC,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Audio.Media._ID,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    };

    /**
     * Queries every external image with no filter or sort order; the caller must close the cursor.
     */
    public static Cursor queryImage(Context context) {
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return context.getContentResolver().query(baseUri, COLUMNS, null, null, null);
    }

    private ImageItem itemFromCursor(Cursor cursor) {
        ImageItem item = new ImageItem();
        item.imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        item.imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        item.imageName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
        item.imageSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        item.orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
        item.dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
        // The URI is rebuilt from the external images base and the row id; findItem replaces it
        // with the URI it queried.
        item.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.imageId);
        return item;
    }

    /**
     * If the given URI yields no row, this returns null.
     */
    private ImageItem findItem(Uri imageUri) {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(imageUri, COLUMNS, null, null, null);
        ImageItem item = null;
        try {
            if (cursor.moveToLast()) {
                item = itemFromCursor(cursor);
                // Keeps the caller's URI so executor keys and log lines match what was submitted.
                item.uri = imageUri;
                log("findItem(" + imageUri + ") --> " + item);
            }
        } finally {
            cursor.close();
        }
        return item;
    }

    /**
     * A mutable record filled by itemFromCursor; as an inner class each instance refers to the
     * service.
     */
    public class ImageItem {
        public static final int ROTATION_NORMAL = 1;

        public Integer imageId;
        public String imagePath;
        public String imageName;
        public Long imageSize;
        public int orientation;
        public long dateTaken;
        public Uri uri;
        private ExifInterface exifInterface;

        /**
         * Reads EXIF from imagePath on first use and caches it. An IOException propagates and
         * caches nothing, so the next call tries again.
         */
        public ExifInterface getExifInterface() throws IOException {
            if (exifInterface == null) {
                exifInterface = new ExifInterface(imagePath);

            }
            return exifInterface;
        }

        /**
         * Gives ORIENTATION_NORMAL when the tag is missing or EXIF cannot be read.
         */
        public int getOrientation() {
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            try {
                orientation = getExifInterface().getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return orientation;
        }

        /**
         * EXIF is read only when the media store orientation is 0; any other stored value returns
         * 0. Stored 0 with EXIF ROTATE_270 gives -90, ROTATE_90 gives 90, and flip or undefined
         * values give 0.
         */
        public int getExifRotationCorrectionNeeded() {
            int degree = 0;
            if (orientation == 0) {
                int exifOrientation = getOrientation();
                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        degree = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = -90;
                        break;
                }
            }
            return degree;
        }

        @Override
        public String toString() {
            return "ImageItem{" +
                    "imageId=" + imageId +
                    ", imagePath='" + imagePath + '\'' +
                    ", imageName='" + imageName + '\'' +
                    ", imageSize=" + imageSize +
                    ", uri=" + uri +
                    '}';
        }
    }

    /**
     * Runs on the RefreshHandler thread for each media store change under the images URI.
     */
    private class MyContentObserver extends ContentObserver {
        public MyContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            log("onChange !!! !!! !!!");

            ImageItem item = findLatestItem();
            if (item != null) {
                findWork(item);
            } else {
                // When no ready image is found, another check is scheduled after five seconds
                // through the handler.
                refreshHandler.sleep(5000);
            }
        }
    }

    /**
     * Any file event triggers the same newest-image check as the content observer.
     */
    private class MyFileObserver extends FileObserver {
        private final String path;

        private MyFileObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String s) {
            log("!!! onEvent !!! !!! " + path + ", " + s);
            findWork(findLatestItem());
        }
    }

    /**
     * Each delayed message re-runs the newest-image check.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            findWork(findLatestItem());
        }

        public void sleep(long delayMillis) {
            // Clearing pending messages first keeps one check queued. Calls at 0 and 3 seconds
            // leave a single check at 8 seconds.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }


    /**
     * Holds the service weakly so clients keeping the binder do not keep the service. Every method
     * reaches the service through it and throws NullPointerException once the service has been
     * collected.
     */
    public static class LocalBinder extends Binder {
        private final WeakReference<UploadService> service;

        public LocalBinder(UploadService service) {
            this.service = new WeakReference<UploadService>(service);
        }

        private UploadService getService() {
            return service.get();
        }

        public Uploader getUploader(Uri uri) {
            return getExecutor().get(uri);
        }

        private UploadExecutor getExecutor() {
            return getService().getExecutor();
        }

        public List<UploadExecutor.Entry> getQueue() {
            return getExecutor().values();
        }

        /**
         * Filters the executor's current entries down to those reporting completion; the returned
         * list is new.
         */
        public List<UploadExecutor.Entry> getCompleted() {
            List<UploadExecutor.Entry> completed = new ArrayList<UploadExecutor.Entry>();
            for (UploadExecutor.Entry entry : getQueue()) {
                if (entry.isCompleted()) {
                    completed.add(entry);
                }
            }
            Log.d(TAG, "getCompleted(): " + completed.size());
            return completed;
        }

        /**
         * Reports the executor's active count, not the number of entries in getQueue.
         */
        public int getQueueSize() {
            return getExecutor().getActiveCount();
        }

        public int getCompleteCount() {
            return getExecutor().getCompleteCount();
        }


        public void cancelAll() {
            getExecutor().cancelAll();
        }

        /**
         * Puts an arbitrary Callable on the same executor under the given id.
         */
        public <T> Future<T> submit(String id, Callable<T> task) {
            return getExecutor().submit(id, task);
        }

        public void clearCompleted() {
            getExecutor().clearCompleted();
        }

        /**
         * Each callback kind has one slot; a later registration replaces the earlier one.
         */
        public void registerPushCallback(PushCallback callback) {
            getService().pushCallback = callback;
        }

        public void registerUploadStartCallback(UploadStartCallback callback) {
            getService().uploadStartCallback = callback;
        }

        public void registerProgressCallback(ProgressCallback callback) {
            getService().progressCallback = callback;
        }

        @Override
        public String toString() {
            // Adds the active upload count to the default binder text.
            return super.toString() + " " + getQueueSize();
        }

    }

    class ProgressHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            // Logs each message it receives and does nothing else.
            Log.d("UploadService.ProgressHandler", msg.toString());
        }
    }
}
