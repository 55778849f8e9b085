/*
 * Shows an upload queue and drives uploads through a service reached by the activity's binder.
 * upload() builds an UploadSet and calls doUpload, which clears old completed entries, binds the
 * summary and a list adapter to the binder's queue, registers start and progress callbacks, then
 * starts the service with an upload intent. Message 1 on myHandler polls once a second: it
 * refreshes the summary, schedules removal of completed rows after FINISHED_REMOVE_DELAY and, once
 * the queue is empty, completes the set and reports it to the activity a single time, guarded by
 * finishing. The cancel button cancels every upload and reports completion with null.
 */
package com.zalvirex.gallery.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.UploadExecutor;
import com.zalvirex.gallery.Uploader;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.bits.UploadSet;
import com.zalvirex.gallery.intent.UploadIntention;
import com.zalvirex.gallery.service.UploadService;
import com.zalvirex.gallery.ui.Pc;
import com.zalvirex.gallery.ui.UploadAdapter;
import com.zalvirex.gallery.ui.UploadingTextView;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class UploadsFragment extends KinFragment {
    /**
     * Milliseconds a completed row stays in the list before the delayed removal drops it.
     */
    public static final long FINISHED_REMOVE_DELAY = 5000L;

    private static final String TAG = "UploadsFragment";

    private ListView list;
    private UploadAdapter uploadAdapter;
    private UploadingTextView summary;
    private UploadSet uploadSet;
    private int count;
    /**
     * Set on the first poll that finds the queue empty and reset by upload(), so each upload set
     * is reported once.
     */
    private boolean finishing = false;

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1, the polling tick, is handled; other codes are ignored.
            switch (msg.what) {
                case 1:
                    if (getBinder() != null) {
                        summary.update();
                    }

                    // A null binder falls to the else branch, so polling continues until a binder
                    // reports an empty queue.
                    if (getBinder() != null && getBinder().getQueueSize() <= 0) {
                        // finished
                        if (!finishing) {
                            finishing = true;

                            // startTime is set when the fragment is constructed, so this total
                            // runs from construction rather than from the upload call.
                            Log.d(TAG, "finished: Ttotal = " + (System.currentTimeMillis() - startTime));

                            try {
                                // An exception here is printed and swallowed; finishing is already
                                // true, so completion is not attempted again.
                                uploadSet.complete(getBinder().getQueue());

                                kinActivity.uploadComplete(uploadSet);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (getBinder() != null) {
                            // The delayed run iterates whatever this collection holds five seconds
                            // from now, removing each entry from the adapter.
                            final Collection<UploadExecutor.Entry> completedList = getBinder().getCompleted();

                            // remove any completed entries from the adapter after a final delay.
                            myHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (UploadExecutor.Entry entry : completedList) {
                                        uploadAdapter.remove(entry);
                                    }
                                }
                            }, FINISHED_REMOVE_DELAY);
                        }

                        // not done yet
                        myHandler.sendEmptyMessageDelayed(1, 1000);
                    }

                    break;
            }
        }
    };


    private long startTime = System.currentTimeMillis();

    public void remove(UploadExecutor.Entry entry) {
        uploadAdapter.remove(entry);
    }

    public interface UploadCallback {
        void uploadComplete(UploadSet uploadSet);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((KinAlbumListActivity) activity).setUploadsFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        setHasOptionsMenu(true);// FIXME why is this needed for the title bar to be there?

        view = inflater.inflate(R.layout.queue, container, false);

        list = (ListView) findViewById(android.R.id.list);
        // An adapter may already exist when the view is recreated after an upload began.
        if (uploadAdapter != null) {
            list.setAdapter(uploadAdapter);
        }
        registerForContextMenu(list);

        View button = findViewById(R.id.cancelButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBinder().cancelAll();

                // Reports completion with a null set so the activity knows the batch was cancelled
                // rather than finished.
                kinActivity.uploadComplete(null);
            }
        });

        summary = (UploadingTextView) findViewById(R.id.queueSummary);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Empties the menu so this fragment shows no option items.
        menu.clear();
    }

    private UploadService.LocalBinder getBinder() {
        return kinActivity.getBinder();
    }

    public void upload(Activity activity, String uriString, Pc eva, UploadCallback callback) {
        upload(activity, Arrays.asList(Uri.parse(uriString)), eva, callback);
    }

    /**
     * Sets kinActivity from the argument before any binder call; the activity must be a
     * KinAlbumListActivity.
     */
    public void upload(Activity activity, List<Uri> uris, Pc eva, UploadCallback callback) {
        kinActivity = (KinAlbumListActivity) activity;

        try {
            uploadSet = new UploadSet(eva, uris);
            // Cleared so the new set's completion is reported even if an earlier set already
            // finished.
            finishing = false;

            doUpload(eva, uris);

            // Starts the polling loop; if doUpload throws, the catch skips this and no polling
            // begins.
            myHandler.sendEmptyMessageDelayed(1, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doUpload(Pc eva, List<Uri> uris) {
        count = uris.size();

        Log.d(TAG, "doUpload");

        // Drops completed entries from earlier runs so polling does not count or remove them for
        // this set.
        getBinder().clearCompleted();

        // summary is used unchecked, so onCreateView must have run before an upload; list may be
        // null and is checked below.
        summary.init(count, getBinder());

        uploadAdapter = new UploadAdapter(kinActivity, R.layout.list_item, getBinder().getQueue(), this, getUser());

        if (list != null) {
            list.setAdapter(uploadAdapter);
            registerForContextMenu(list);
        }

        getBinder().registerUploadStartCallback(new UploadService.UploadStartCallback() {
            @Override
            public void notify(Intent intent) {
                Log.d(TAG, "UploadStartCallback");

                // The adapter is rebuilt from the queue as it stands when the service starts an
                // upload.
                uploadAdapter = new UploadAdapter(kinActivity, R.layout.list_item, getBinder().getQueue(), UploadsFragment.this, getUser());

                if (list != null) {
                    list.setAdapter(uploadAdapter);
                }
            }
        });

        getBinder().registerProgressCallback(new UploadService.ProgressCallback() {
            @Override
            public void notify(Uploader upload, int total, int max) {
                // @param upload which upload has made progress
                // @param total current progress
                // @param max 100% progress
                Log.d(TAG, "ProgressCallback: " + upload + ", " + total);

                // Goes to whichever adapter is current, including one rebuilt by the start
                // callback.
                uploadAdapter.setProgress(upload, total, max);
            }
        });

        Intent upload = UploadIntention.createUploadIntent(
                kinActivity,
                eva,
                uris
        );
        kinActivity.startService(upload);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        super.onDestroy();
    }

    /**
     * Wires the list, cancel button and summary for a given view and activity, as onCreateView
     * does; init must run after that view holds these widgets.
     */
    static class UploadHelper {
        private final View view;
        final KinAlbumListActivity kinActivity;

        private ListView list;
        private UploadAdapter uploadAdapter;
        private UploadingTextView summary;

        public UploadHelper(View view, KinAlbumListActivity kinActivity) {
            this.view = view;
            this.kinActivity = kinActivity;
        }

        public void init() {
            list = (ListView) view.findViewById(android.R.id.list);

            if (uploadAdapter != null) {
                list.setAdapter(uploadAdapter);
            }

            View cancelButton = view.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kinActivity.getBinder().cancelAll();

                    kinActivity.uploadComplete(null);
                }
            });

            summary = (UploadingTextView) view.findViewById(R.id.queueSummary);
        }

    }

}
