/*
 * Binds to the upload service without starting it, and logs the service's queue once the
 * connection succeeds.
 */
package com.zalvirex.gallery.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.zalvirex.gallery.service.UploadService;

@Deprecated
public class UploadQueueActivity extends Activity {

	private UploadService.LocalBinder binder;
	private ServiceConnection serviceConnection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
				binder = (UploadService.LocalBinder) iBinder;
				Log.d("UploadQueue", binder.getQueue().toString());
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {
			}
		};
		Intent intent = new Intent(this, UploadService.class);
		// With flag 0 the connection only succeeds if the service is already running, so nothing
		// is logged otherwise.
		bindService(intent, serviceConnection, 0);
	}
}
