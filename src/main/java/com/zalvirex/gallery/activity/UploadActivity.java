/*
 * Shows an upload progress list for one album while the upload service processes images taken from
 * the launching intent. onCreate reads the album and the image URIs, and upload sends each URI to
 * the service through its own start intent. The first send also binds to the service, and the
 * connection callback fills the list from the service's queue. Each send schedules a once-a-second
 * poll on myHandler. When the queue is empty, the poll marks the album dirty, opens its detail
 * screen and finishes, and the launched flag makes sure that happens only once.
 */
package com.zalvirex.gallery.activity;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zalvirex.gallery.R;
import com.zalvirex.gallery.analytics.GoogleAnalyticsSessionManager;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.intent.UploadIntention;
import com.zalvirex.gallery.service.UploadService;
import com.zalvirex.gallery.ui.UploadAdapter;

import java.io.FileNotFoundException;
import java.util.List;

@Deprecated
public class UploadActivity extends ListActivity {

	public static final String TAG = "UploadActivity";
	private TextView uploadText;
	private UploadService.LocalBinder binder;
	private ServiceConnection serviceConnection;
	private Eva eva;
	private UploadAdapter uploadAdapter;
    private Uri uri;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.queue);
        // Analytics session tracking starts before any view work; onDestroy later decrements the
        // session manager's activity count.
        GoogleAnalyticsSessionManager.startActivity(getApplication(), "/upload");
        uploadText = ((TextView) findViewById(R.id.queueSummary));

		UploadIntention uploadIntention = new UploadIntention(getIntent());
        // UploadIntention's constructors keep the eva under BaseIntention.EXTRA, not "eva"
        eva = (Eva) uploadIntention.getExtra();
        // Uploads start at once from onCreate, so the service connection and the handler poll are
        // both set up during creation.
        upload(uploadIntention);
	}

	/**
	 * Chooses between the single-image and multi-image forms of the intent; both end in the
	 * per-URI upload below.
	 */
	public void upload(UploadIntention uploadIntention) {
		if (uploadIntention.isSingle()) {
			upload(null,null,uploadIntention.getImageUri());
		}
		else {
			List<Uri> uris = uploadIntention.getImageUris();
			upload(uris);
		}
	}

	/**
	 * Each URI is sent on its own, so each one also schedules its own poll message; the launched
	 * flag in the handler stops the repeated finish.
	 */
	private void upload(List<Uri> uris) {
		Log.d(TAG, "Multiple Uploads: " + uris);
		for (Uri uri : uris) {
			upload(null,null,uri);
		}
	}

	/**
	 * Size and name start as the values passed in (null from both callers) and are replaced only
	 * when the MediaStore query returns exactly one row.
	 */
	private void upload(Long size, String name, Uri uri) {
		Log.d("Upload", uri.toString());
		ContentResolver cr = getContentResolver();
		String[] projection = {
				Images.Media.SIZE,
				Images.Media.DISPLAY_NAME};
		// The query can return null for a URI the resolver cannot serve; the upload is still
		// attempted in that case.
		Cursor photoCursor = cr.query(uri, projection, null, null, null);
		if (photoCursor != null) {
			if (photoCursor.getCount() == 1) {
				photoCursor.moveToFirst();
				size = photoCursor.getLong(photoCursor.getColumnIndex(Images.Media.SIZE));
				name  = photoCursor.getString(photoCursor.getColumnIndex(Images.Media.DISPLAY_NAME));
			}
			photoCursor.close();
		}
		// A failed send is only printed, so the loop over the other URIs continues.
		try {
			doUpload(uri, size, name);
			// Message 1 is the poll code that handleMessage checks; the first poll runs one second
			// after the send.
			myHandler.sendEmptyMessageDelayed(1, 1000);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// need to make a new, separate intent for each queue.
	private void doUpload(Uri uri, Long size, String name)
			throws FileNotFoundException {

		Intent uploadIntent = UploadIntention.createUploadIntent(this, eva, uri);

		// The binding is made only once, however many URIs are sent; later sends only call
		// startService.
		if (serviceConnection == null) {
			serviceConnection = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName className, IBinder binder) {
					// The service hands back its LocalBinder, and the adapter shows the service's
					// live queue.
					UploadActivity.this.binder = (UploadService.LocalBinder) binder;
					uploadAdapter = new UploadAdapter(UploadActivity.this,
							R.layout.list_item,
							UploadActivity.this.binder.getQueue(),
							null, null);

					setListAdapter(uploadAdapter);
				}

				@Override
				public void onServiceDisconnected(ComponentName className) {
				}
			};
			// Flag 0 means the bind does not create the service itself; the startService call that
			// follows creates it.
			bindService(uploadIntent, serviceConnection, 0);
		}
		startService(uploadIntent);
	}

	/**
	 * Several polls can be pending at once (one per upload), so this flag lets only the first one
	 * that finds the work done run the finish steps.
	 */
	private boolean launched = false;
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage: " + msg);
			// The poll repeats only while the binder is connected and still reports queued items;
			// in every other case it goes to the finish branch.
			if (msg != null && binder != null && msg.what == 1 && binder.getQueueSize() > 0) {
				myHandler.sendEmptyMessageDelayed(1, 1000);
			}
			else {
				if(!launched) {
                    GoogleAnalyticsTracker.getInstance().trackEvent(
                            "upload",
                            "complete",
                            "",
                            0
                    );
					launched = true;
					Log.d(TAG, "finishing");
					// Marking the album dirty before opening its detail screen lets that screen
					// treat its content as changed.
					eva.setDirty();
					AlbumDetailActivity.startMe(UploadActivity.this, eva);
					finish();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// Unbinds only if a connection was made, and clears the field so the unbind cannot run
		// twice.
		if (serviceConnection != null)
			unbindService(serviceConnection);
		serviceConnection = null;
        GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}
}
