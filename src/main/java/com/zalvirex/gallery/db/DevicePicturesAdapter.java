/*
 * Builds a grid adapter over the images MediaStore lists in three storage locations, merged into
 * one newest-first sequence by date taken. The constructor opens one sorted cursor per location
 * and repeatedly takes the row from whichever cursor currently has the latest date. It copies that
 * row's id, path, orientation and per-image URI into parallel arrays, then closes all cursors.
 * getView reads those arrays by position, loads a micro thumbnail through a location-specific
 * route with a file-decoding fallback, then rotates it.
 */
package com.zalvirex.gallery.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.bits.ThumbnailUtils;
import com.zalvirex.gallery.activity.fragment.SelectImagesFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DevicePicturesAdapter extends BaseAdapter {
	private static final String TAG = "DevicePicturesAdapter";
	private static boolean LOGV = false;

	/**
	 * Each per-location cursor must come back newest first, because the merge in init only
	 * compares the current head row of each cursor.
	 */
	public static final String SORT_ORDER = MediaStore.Images.Media.DATE_TAKEN + " DESC";

	public static final String[] PROJECTION = new String[] {
			Images.Media._ID,
			Images.Media.DATA,
			Images.Media.ORIENTATION,
			Images.Media.DATE_TAKEN };

	/**
	 * Upper bound on the merged list; getTotal clamps to it, so with 4000 external and 3000
	 * internal rows only the newest 5000 are copied.
	 */
	public static final int MAX_PHOTOS = 5000;
	private static Class thumbnailsClass;
	private static Method getThumbnailMethod;
	private final Context context;
	private int count;

	private String[] uriStrings;
	private ContentResolver contentResolver;
	private final List<Uri> selectedUris = new ArrayList<Uri>();

	/**
	 * Parallel arrays indexed by merged position and filled once in init; entry i of each array
	 * describes the same image.
	 */
	private ImageLocation[] locs;
	private String[] data;
	private int[] orientations;
	private long[] ids;

	static {
		// Looks up a non-public MediaStore thumbnail method by reflection once per class load, and
		// setAccessible allows calling it. If any step throws, getThumbnailMethod stays null and
		// getThumbnail skips that route.
		try {
			thumbnailsClass = Class.forName("android.provider.MediaStore$InternalThumbnails");

			getThumbnailMethod = thumbnailsClass.getDeclaredMethod("getThumbnail",
					ContentResolver.class, long.class, long.class, int.class,
					BitmapFactory.Options.class, Uri.class, boolean.class);
			getThumbnailMethod.setAccessible(true);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public DevicePicturesAdapter(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		contentResolver = KinAlbumListActivity.instance.getContentResolver();

		ImageQueries queries = new ImageQueries(new ImageQuery[] {
				new ImageQuery(ImageLocation.PHONESTORAGE),
				new ImageQuery(ImageLocation.INTERNAL),
				new ImageQuery(ImageLocation.EXTERNAL)
		});

		try {
			count = queries.getTotal();
			ids = new long[count];
			locs = new ImageLocation[count];
			orientations = new int[count];
			uriStrings = new String[count];
			data = new String[count];
			// K-way merge: with external dates 300 and 100 and an internal date 200, the picks are
			// external, internal, external, giving 300, 200, 100. Advancing only the chosen cursor
			// keeps the others on their newest unused row.
			for(int i = 0; i < count; i++) {
				final ImageQuery newestQuery = queries.findCurrentNewest();
				ids[i] = newestQuery.getId();
				locs[i] = newestQuery.location;
				orientations[i] = newestQuery.getOrientation();
				// Per-image content URI string, the location URI plus "/" and the id, such as
				// ".../42"; getView uses it as a view tag.
				uriStrings[i] = newestQuery.location.uriString + '/' + newestQuery.getId();
				data[i] = newestQuery.getData();
				if (LOGV) {
					Log.v(TAG, i + ": " + ids[i] + locs[i] + uriStrings[i]);
				}
				newestQuery.moveToNext();
			}
		} finally {
			// Cursors are closed even if reading throws; the arrays hold copied values, so nothing
			// reads a cursor after this.
			queries.close();
		}
	}

	private void dump() {
		if (LOGV) {
			dump(Images.Media.EXTERNAL_CONTENT_URI);
			dump(Images.Media.INTERNAL_CONTENT_URI);
		}
	}

	private void dump(final Uri uri) {
		Cursor c = contentResolver.query(uri,
				null, null, null, Images.Media.DATE_TAKEN + " DESC");
		Log.v(TAG, "-------");
		Log.v(TAG, uri.toString());
		c.moveToFirst();
		while(!c.isAfterLast()) {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < c.getColumnCount(); i++) {
				sb.append(c.getColumnName(i));
				sb.append(" = ");
				sb.append(c.getString(i));
				sb.append(", ");
			}
			Log.v(TAG, sb.toString());
			c.moveToNext();
		}
		c.close();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewGroup layout;

		if (convertView != null) {
			layout = (ViewGroup) convertView;
		}else{
			layout = (ViewGroup) ((LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.select_images_griditem, null);
		}

		final ImageView imageView = (ImageView) layout.findViewById(R.id.image);
		final long id = ids[position];
		final String uriString = uriStrings[position];

		// The tag records which image a recycled view last showed; when it already matches, the
		// thumbnail load is skipped. A failed load leaves the tag set, so it is not retried for
		// that view.
		if (!uriString.equals(layout.getTag())) {
			layout.setTag(uriString);

			try {
				imageView.setImageBitmap(getThumbnail(position, id));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		// Runs on every call, including when the thumbnail was reused.
		SelectImagesFragment.doSelectedTreatment(id, layout, imageView, context);

		return layout;
	}

	private Bitmap getThumbnail(int position, long id) {
		Bitmap bitmap = null;

		final ImageLocation loc = locs[position];

		if (LOGV) {
			Log.v(TAG, "getThumbnail() " + position + ", " + id + ", loc: " + loc + ", data: " + data[position]);
		}

		// EXTERNAL images use the public thumbnail API; the default route passes the location's
		// own content URI to the reflected method.
		switch (loc) {
			case EXTERNAL:
				bitmap = Images.Thumbnails.getThumbnail(contentResolver, id,
						Images.Thumbnails.MICRO_KIND, null);
				break;

			case PHONESTORAGE:
				bitmap = ThumbnailUtils.createImageThumbnail(data[position],
						MediaStore.Images.Thumbnails.MICRO_KIND);

			default:
				if (getThumbnailMethod != null) {
					try {
						bitmap = (Bitmap) getThumbnailMethod.invoke(null, contentResolver, id, 0,
								MediaStore.Images.Thumbnails.MICRO_KIND, null, loc.uri, false);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
		}

		// Whenever the routes above produced nothing, falls back to decoding the file at the
		// stored path.
		if (bitmap == null) {
			bitmap = ThumbnailUtils.createImageThumbnail(data[position],
					MediaStore.Images.Thumbnails.MICRO_KIND);
		}

		if (bitmap != null) {
			// Rotates using the orientation value copied for this position in init.
			bitmap = SelectImagesFragment.ensureOrientationCorrect(bitmap, orientations[position]);
		}

		if (LOGV) {
			Log.v(TAG, "getThumbnail: " + bitmap);
		}

		return bitmap;
	}

	enum ImageLocation {
		INTERNAL(Images.Media.INTERNAL_CONTENT_URI),
		EXTERNAL(Images.Media.EXTERNAL_CONTENT_URI),
		/**
		 * Content URI for the "phoneStorage" volume name.
		 */
		PHONESTORAGE(Images.Media.getContentUri("phoneStorage"));

		private final Uri uri;
		private final String uriString;

		ImageLocation(Uri uri) {
			this.uri = uri;
			// Cached string form, used when building per-image URIs in init.
			this.uriString = uri.toString();
		}
	}

	/**
	 * Wraps one location's cursor plus its column indexes; the cursor stays open and on the
	 * current head row until ImageQueries.close.
	 */
	private class ImageQuery {
		private final Cursor cursor;
		private final ImageLocation location;
		private int dateColIndex;
		private int idColIndex;
		private int orientationColIndex;
		private int dataColIndex;
		private final Uri uri;
		private int count;

		private ImageQuery(ImageLocation location) {
			this.location = location;
			uri = location.uri;
			// A null cursor marks the query invalid; ImageQueries drops it, so its other fields
			// are never read.
			cursor = contentResolver.query(uri, PROJECTION, null, null, SORT_ORDER);
			if (cursor != null) {
				// The date and id columns must exist or this throws; orientation and data use
				// getColumnIndex, which yields -1 for a missing column instead.
				dateColIndex = cursor.getColumnIndexOrThrow(Images.Media.DATE_TAKEN);
				idColIndex = cursor.getColumnIndexOrThrow(Images.Media._ID);
				orientationColIndex = cursor.getColumnIndex(Images.Media.ORIENTATION);
				dataColIndex = cursor.getColumnIndex(Images.Media.DATA);
				count = cursor.getCount();

				// Positions on the first, newest row so the getters read it without a further
				// move.
				cursor.moveToFirst();
			}
		}

		public boolean isValid() {
			return cursor != null;
		}

		@Override
		public String toString() {
			return "ImageQuery{" +
					"location=" + location +
					", count=" + count +
					'}';
		}

		public long getDate() {
			// An exhausted cursor reports 0, so it never beats a query that still has rows with a
			// positive date.
			return cursor.isAfterLast() ? 0 : cursor.getLong(dateColIndex);
		}

		public long getId() {
			return cursor.getLong(idColIndex);
		}

		public int getOrientation() {
			return cursor.getInt(orientationColIndex);
		}

		public boolean moveToNext() {
			return cursor.moveToNext();
		}

		public String getData() {
			return cursor.getString(dataColIndex);
		}

		public void close() {
			cursor.close();
		}
	}

	private class ImageQueries {
		private final List<ImageQuery> queries = new ArrayList<ImageQuery>();

		public ImageQueries(ImageQuery[] imageQueries) {
			for(ImageQuery q : imageQueries) {
				if (q.isValid()) {
					Log.d(TAG, "Valid: " + q);
					queries.add(q);
				}
			}
		}

		public int getTotal() {
			int total = 0;
			for(ImageQuery q : queries) {
				// Sums the row counts of valid queries only.
				total += q.count;
			}

			if (total > MAX_PHOTOS) {
				total = MAX_PHOTOS;
			}
			return total;
		}

		/**
		 * Returns the query with the greatest current date. If none is above 0, the first query with
		 * rows left is returned. Only called while count > 0, so the list is not empty.
		 */
		public ImageQuery findCurrentNewest() {
			ImageQuery res = queries.get(0);
			long maxDate = 0;
			for(ImageQuery q : queries) {
				if (q.getDate() > maxDate || res.cursor.isAfterLast()) {
					maxDate = q.getDate();
					res = q;
				}
			}
			return res;
		}

		public void close() {
			for (ImageQuery q : queries) {
				q.close();
			}
		}
	}
}
