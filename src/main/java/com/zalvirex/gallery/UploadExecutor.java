/*
 * Runs uploads on a fixed thread pool, tracks them per Uri, and lets them be cancelled or counted.
 * submit rejects a Uri already in the map, may rebuild the pool to suit the network type, then
 * records an Entry pairing the uploader with its Future. urisInQueue drives the active and
 * complete counts, while allList holds the Entries used by cancelAll, clearCompleted and values.
 * Most methods lock the executor, and Entry.cancel takes the same lock to update both collections.
 */
package com.zalvirex.gallery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.zalvirex.gallery.activity.SettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class UploadExecutor {
    public static final String TAG = "UploadExecutor";
    /**
     * Keys are weak, so a Uri's entry can vanish once nothing else references that Uri, which also
     * drops it from the counts.
     */
    private final Map<Uri, Uploader> urisInQueue = new WeakHashMap<>();
    private final Context context;
    private ThreadPoolExecutor pool;
    private List<Entry> allList = new ArrayList<>();

    public UploadExecutor(Context context, int concurrency) {
        this.context = context;
        pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(concurrency);
    }

    /**
     * Only the Uri map is updated; any Entry for this Uri stays in allList until it is cancelled
     * or cleared.
     */
    public synchronized void remove(Uri uri) {
        urisInQueue.remove(uri);

    }

    public synchronized void cancelAll() {
        // Iterates over a copy because each Entry.cancel removes itself from allList.
        for (Entry entry : new ArrayList<>(allList)) {
            entry.cancel();
        }
    }

    public synchronized Future<?> submit(Uri logicalStream, Uploader uploader, Runnable wrappingDecorator) {
        Log.d(TAG, "submit");
        if (urisInQueue.containsKey(logicalStream)) {
            Log.d(TAG, "rejected dup: " + logicalStream);
            // A duplicate gets null instead of a Future, so callers must check for it.
            return null;
        }
        urisInQueue.put(logicalStream, uploader);
        maybeAdjustPoolSizeForConnectivity();
        Future<?> future = pool.submit(wrappingDecorator);

        allList.add(new Entry(uploader, future));
        return future;
    }

    private void maybeAdjustPoolSizeForConnectivity() {
        // The pool is rebuilt only when no thread is running. For example, a pool of 2 with a WiFi
        // setting of 3 becomes a new pool of 3. shutdown still lets tasks already queued on the
        // old pool run.
        if (pool.getActiveCount() == 0) {
            int concurrency = getConcurrencyForConnectivityState();
            if (concurrency != pool.getMaximumPoolSize()) {
                pool.shutdown();
                pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(concurrency);
                Log.d(TAG, "Adjusted Pool Size to: " + concurrency);
            }
        }
    }

    private int getConcurrencyForConnectivityState() {
        return isBroadbandConnected() ?
            SettingsActivity.getNumConcurrentUploadsWiFi(context) :
            SettingsActivity.getNumConcurrentUploadsCell(context);
    }

    private boolean isBroadbandConnected() {
        try {
            ConnectivityManager conMan =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            final NetworkInfo wiMaxNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            // WiMAX info can be null on devices without that network type; any exception counts as
            // not broadband and selects the cell setting.
            boolean wiMax = wiMaxNetworkInfo != null && wiMaxNetworkInfo.isConnected();
            return wifi || wiMax;
        } catch (Exception e) {
            Log.e(TAG, "Couldn't check wifi");
            return false;
        }
    }

    /**
     * Bypasses the dedup map, pool resizing and allList, so such tasks are neither counted nor
     * reached by cancelAll.
     */
    public synchronized <T> Future<T> submit(String id, Callable<T> callable) {
        return pool.submit(callable);
    }

    public class Entry {

        private final Uploader uploader;
        private final Future task;
        private boolean failed = false;

        public Entry(Uploader uploader, Future task) {
            this.uploader = uploader;
            this.task = task;
        }

        public Uploader getUploader() {
            return uploader;
        }

        public Future getTask() {
            return task;
        }

        public boolean isActive() {
            return uploader.isActive();
        }

        public void cancel() {
            uploader.cancel();
            // Passing true interrupts the thread if the task is already running.
            task.cancel(true);
            synchronized (UploadExecutor.this) {
                allList.remove(this);
                urisInQueue.remove(uploader.getUri());
            }
        }

        public void setFailed() {
            failed = true;
        }

        public boolean isFailed() {
            return failed;
        }

        public boolean isCompleted() {
            // Failed entries are inactive but do not count as completed.
            return !isActive() && !isFailed();
        }
    }

    public synchronized Uploader get(Uri logicalStream) {
        return urisInQueue.get(logicalStream);
    }

    public List<Entry> values() {
        return allList;
    }

    public synchronized void clearCompleted() {
        Log.d(TAG, "clearCompleted()");
        for (Iterator<Entry> i = allList.iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            // Inactive includes failed entries, so they are removed too, from allList only and not
            // from the Uri map.
            if (!entry.isActive()) {
                i.remove();
            }
        }
    }

    public synchronized int getActiveCount() {
        int sum = 0;
        for (Uploader uploader : urisInQueue.values()) {
            if (uploader.isActive()) {
                sum++;
            }
        }
        return sum;
    }

    public synchronized int getCompleteCount() {
        // Every tracked uploader that is not active counts here, including failed ones.
        return urisInQueue.size() - getActiveCount();
    }
}
