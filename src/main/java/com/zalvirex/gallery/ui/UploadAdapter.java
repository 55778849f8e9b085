/*
 * Shows the upload queue as rows, each with a progress bar, a MediaStore micro thumbnail and a
 * cancel button. getView records each row's progress bar against its entry in a weak map and also
 * hands the bar to the entry's uploader. setProgress finds the bar for a given uploader in that
 * map and updates it. Cancelling records an analytics event, cancels the entry and removes it from
 * the adapter.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.UploadExecutor;
import com.zalvirex.gallery.Uploader;
import com.zalvirex.gallery.activity.fragment.UploadsFragment;
import com.zalvirex.gallery.analytics.omniture.OmTracker;
import com.zalvirex.gallery.domain.User;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class UploadAdapter extends ArrayAdapter<UploadExecutor.Entry>
{
	private static final String TAG = "UploadAdapter";
	/**
	 * Weakly keyed, so a mapping goes away once its entry is no longer referenced elsewhere.
	 */
	private final Map<UploadExecutor.Entry, ProgressBar> progressBars;
	private final LayoutInflater layoutInflater;
	private final UploadsFragment uploadsFragment;
	private final User user;
	private Handler handler = new Handler();

	public UploadAdapter(Context context, int textViewResourceId, List<UploadExecutor.Entry> objects, UploadsFragment uploadsFragment, User user)
	{
		super(context, textViewResourceId, objects);
		this.progressBars = new WeakHashMap<UploadExecutor.Entry, ProgressBar>();
		this.uploadsFragment = uploadsFragment;
		this.user = user;
		Log.d(TAG, "<ctor>: " + objects.size());
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View retval;
		try
		{
			final UploadExecutor.Entry entry = getItem(position);
			// A new row is inflated on every call and convertView is not used, so each row has its
			// own progress bar.
			retval = layoutInflater.inflate(R.layout.upload, null);
			if (entry != null)
			{
				ProgressBar progressBar = (ProgressBar) retval.findViewById(R.id.progressBar);
				// Each call replaces the entry's mapping with the newest bar, so setProgress
				// updates the row built last.
				progressBars.put(entry, progressBar);
				int progress = (int) entry.getUploader().getProgress();
				progressBar.setMax(entry.getUploader().getMax());
				progressBar.setProgress(progress);
				Log.d(TAG, "getView: " + position + " = " + entry.getUploader() + ", " + progressBar + " = " + progress);
				ImageView imageView = (ImageView) retval.findViewById(R.id.thumbnail);
				entry.getUploader().setProgressBar(progressBar);
				// Unboxed below. A null id throws NullPointerException, which the catch turns into
				// an empty row.
				Integer imageId = entry.getUploader().getImageId();

				// Fetched synchronously on the calling thread.
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						getContext().getContentResolver(), imageId.intValue(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
				imageView.setImageBitmap(bitmap);

				ImageButton cancelButton = (ImageButton) retval.findViewById(R.id.cancelButton);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The event is tracked before the entry is cancelled and removed from the
						// list.
						OmTracker.trackEvent(OmTracker.M_UPLOAD_CANCELLED, user);
						entry.cancel();
						remove(entry);
					}
				});
			}
		}
		catch(Exception e)
		{
			// Any failure yields an empty LinearLayout, so the list still gets a view for this
			// position.
			e.printStackTrace();
			retval = new LinearLayout(getContext());
		}
		return retval;
	}

	@Override
	public void remove(UploadExecutor.Entry object)
	{
		Log.d(TAG, "remove: " + object.getUploader());
		super.remove(object);
		for (int i = 0; i < getCount(); i++)
		{
			if (getItem(i).equals(object))
			{
				progressBars.remove(object);
			}
		}
	}

	public void setProgress(final Uploader uploader, final int progress, final int max)
	{
		Log.d(TAG, "setProgress: " + uploader + "=" + progress);
		for (Map.Entry<UploadExecutor.Entry, ProgressBar> entry : progressBars.entrySet())
		{
			// Matches uploaders by identity, not equals; only the first matching entry's bar is
			// updated.
			if (entry.getKey().getUploader() == uploader)
			{
				final ProgressBar progressBar = entry.getValue();
				if(progressBar != null) {
					Log.d(TAG, "setProgress.Runnable: " + uploader + ", " + progressBar + " = " + progress);
					progressBar.setMax(max);
					progressBar.setProgress(progress);
				}
				break;
			}
		}
	}
}
