/*
 * Loads picture bitmaps into ImageViews through a memory map shared by all instances, then a
 * per-URL file in the app's cache directory, then the network. Instance methods turn a position
 * into a URL from the album and pass it to the static methods. They pick the small photo URL or
 * the thumbnail URL according to useLargerImages. fetchAndCacheBitmap tries memory, then the file
 * if isCached accepts it, then read. read decodes from a URL connection wrapped in a
 * CachingInputStream that is given the cache file. preWarmDisk runs the same fetch but recycles
 * the bitmap it gets.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.bits.CachingInputStream;
import com.zalvirex.gallery.domain.Picture;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class fills a view with a thumbnail ImageView or gets a bitmap
 */
public class PictureFetcher {
	private static final String TAG = "PictureFetcher";

	/**
	 * Enables the verbose logs in getView and fetchAndCacheBitmap.
	 */
	private static final boolean LOGV = true;
	/**
	 * Shared by every instance and keyed by URL. WeakHashMap keys are weak, so an entry can vanish
	 * once nothing else holds that URL string. Synchronized, since pool threads and async loads
	 * use it at once.
	 */
	private static Map<String, Bitmap> globalBitmapCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
	private final Pc album;
	private final Context context;
	/**
	 * When true, position lookups use the small photo URL instead of the thumbnail URL.
	 */
	private final boolean useLargerImages;

	public PictureFetcher(Context context, Pc album, boolean useLargerImages) {
		Log.v(TAG, "album: "+album);
		this.context = context;
		this.album = album;
		this.useLargerImages = useLargerImages;
		
		if(album == null) {
			Log.e(TAG, "null album");
		}
	}

	public int getSize() {
		return album.getSize();
	}
	
	public View getFirstView(ViewGroup.LayoutParams params) {
		Picture pic = album.getFirstPhoto();
		ImageView iv = new ImageView(context);
		getView(params, iv, pic);
		return iv;
	}

	/**
	 * Fills the given ImageView when there is one, or else a new one, through the private getView.
	 */
	public View getView(int position, ViewGroup.LayoutParams params, ImageView view) {
		Picture pic = album.getPictureAt(position, true);

		if (view == null) {
			view = new ImageView(context);
		} else
		if (LOGV) Log.v(TAG, "Reusing: " + view.getId());

		getView(params, view, pic);
		return view;
	}

	/**
	 * Uses the picture's thumbnail URL whatever useLargerImages is, and a null picture shows the
	 * empty avatar. The params and CENTER_INSIDE are set in both cases.
	 */
	private void getView(ViewGroup.LayoutParams params, ImageView view, Picture pic) {
		if(pic != null) {
			fetchAndCacheImage(view, pic);
		} else {
			view.setImageResource(R.drawable.emptyavatar);
		}

		view.setLayoutParams(params);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	public void preWarmDisk(int position) {
		String uriJpeg = getPhotoUriJpeg(position);
		preWarmDisk(context, uriJpeg);
	}

	/**
	 * Returns null when the position has no URL or when the fetch throws IOException, which is
	 * only printed.
	 */
	public Bitmap getBitmap(int position) {
		String uriJpeg = getPhotoUriJpeg(position);

		Bitmap bm = null;
		if(bm == null && uriJpeg != null) {
			try {
				bm = fetchAndCacheBitmap(context, uriJpeg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.v(TAG, "bitmapCache hit ("+position+") "+uriJpeg);
		}

		return bm;
	}

	public static void fetchAndCacheImage(ImageView iv, Picture picture) {
		String uriJpeg = picture.getThumbJpeg();
		fetchAndCacheImage(iv, uriJpeg);
	}

	/**
	 * Fetches on the calling thread. Any failure, a null URL included, is logged and leaves the
	 * current image in place; CENTER_INSIDE is set either way.
	 */
	public static void fetchAndCacheImage(ImageView iv, String uriJpeg) {
		try {
			Bitmap bm = fetchAndCacheBitmap(iv.getContext(), uriJpeg);
			if(bm != null) {
				bm.getWidth();
				bm.getHeight();
				iv.setImageBitmap(bm);
			}

		} catch (MalformedURLException e) {
			Log.e(TAG, "Bad URL: "+uriJpeg);
		} catch (Exception e) {
			Log.e(TAG, "Remote Image Exception", e);
		}
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	/**
	 * Fetches only when neither the memory cache nor the disk holds the image, and not at all
	 * without a URL. The decoded bitmap is recycled at once, since only the disk copy is wanted.
	 */
	public static void preWarmDisk(Context context, String uriJpeg) {
		Bitmap bitmap = globalBitmapCache.get(uriJpeg);
		if(bitmap == null && uriJpeg != null) {
			File imageFile = getCacheFile(context, uriJpeg);
			boolean cached = isCached(imageFile);
			if(!cached) {
				try {
					bitmap = read(uriJpeg, imageFile);
					if(bitmap != null) {
						bitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static Bitmap fetchAndCacheBitmap(Context context, String uriJpeg) throws IOException {
		if(LOGV) Log.v(TAG, Thread.currentThread().getName()+" fetchAndCacheBitmap(" + uriJpeg);

		Bitmap bitmap = globalBitmapCache.get(uriJpeg);
		if(bitmap != null) {
			// A recycled bitmap cannot be drawn, so it is evicted and the image is loaded again.
			if(!bitmap.isRecycled()) {
				return bitmap;
			} else {
				globalBitmapCache.remove(uriJpeg); // no longer useful.
			}
		}

		/**
		 * Try to cache the file as best we can.
		 */
		File imageFile = getCacheFile(context, uriJpeg);
		boolean cached = isCached(imageFile);
		BufferedInputStream bis = null;
		CachingInputStream cis = null;
		try {
			if(cached) {
				// 0x2000 gives an 8192-byte buffer. A bitmap decoded from the file is not put in
				// the memory map.
				bis = new BufferedInputStream(new FileInputStream(imageFile), 0x2000);
				bitmap = decodeBitmap(uriJpeg, bis);
			}

			// Reached when there is no usable file or when decoding it gave null; the network
			// result is then stored in the memory map under the URL.
			if(bitmap == null) {
				/*
				 * try to write the file but always return the bitmap to get the job done.
				 */
				bitmap = read(uriJpeg, imageFile);
				globalBitmapCache.put(uriJpeg, bitmap);
			}

			return bitmap;
		} finally {
			if(bis != null) {
				bis.close();
			}
			if(cis != null) {
				cis.close();
			}
		}
	}

	/**
	 * Throws IOException, MalformedURLException included, for a bad URL or a failed connection.
	 * Both streams are closed even when decoding fails, the buffered one first.
	 */
	private static Bitmap read(String uriJpeg, File imageFile) throws IOException {
		CachingInputStream cacheInputStream = null;
		BufferedInputStream bufferedInput = null;
		URLConnection conn = null;
		
		try {
			URL url = new URL(uriJpeg);
			conn = url.openConnection();
			conn.connect();
	
			InputStream is = conn.getInputStream();
	
			cacheInputStream = new CachingInputStream(is, imageFile);
			bufferedInput = new BufferedInputStream(cacheInputStream, 0x2000);

			return decodeBitmap(uriJpeg, bufferedInput);

		} finally {
			if(bufferedInput != null) {
				bufferedInput.close();
			}

			if(cacheInputStream != null) {
				cacheInputStream.close();
			}
		}
	}

	/**
	 * Returns null both when the data cannot be decoded and on OutOfMemoryError.
	 */
	private static Bitmap decodeBitmap(String uriJpeg, BufferedInputStream bis) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(bis);
			if(bitmap == null) {
				Log.e(TAG, "No Bitmap: "+uriJpeg);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Any exception, such as the NullPointerException that a null URL causes, gives false.
	 */
	public boolean isCached(int position) {
		boolean cached = false;
		try {
			File file = getCacheFile(position);
			cached = isCached(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cached;
	}

	public File getCacheFile(int position) {
		String uriJpeg = getPhotoUriJpeg(position);
		return getCacheFile(context, uriJpeg);
	}

	/**
	 * A null or empty URL is logged but still returned; a missing picture gives null.
	 */
	private String getPhotoUriJpeg(int position) {
		Picture picture = album.getPictureAt(position, true);

		String uriJpeg;
		if(picture == null) {
			Log.e(TAG, "null picture");
			uriJpeg = null;
		} else {
			if(useLargerImages) {
				uriJpeg = picture.getPhotoUriSmallJpeg();
			} else {
				uriJpeg = picture.getThumbJpeg();
			}
			if(uriJpeg == null || uriJpeg.length() < 1) {
				Log.e(TAG, "Missing Uri: " + picture.getId());
			}
		}
		return uriJpeg;
	}

	/**
	 * A zero-length or unreadable file counts as not cached.
	 */
	public static boolean isCached(File imageFile) {
		final boolean cacheEnabled = true;
		return  cacheEnabled && imageFile.exists() && imageFile.canRead() && imageFile.length() > 0;
	}

	private static File getCacheFile(Context context, String uriJpeg) {
		char[] chars = uriJpeg.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if(c == '/' || c == ':' || c == '?') {
				chars[i] = '_';
			}
		}
		String fileName = new String(chars);
		File cacheDir = getCacheDir(context);
		return new File(cacheDir, fileName);
	}

	/**
	 * Uses the external cache directory when storage is mounted and the API level is FROYO or
	 * later, where Context.getExternalCacheDir exists. An exception from that call, or any other
	 * case, falls back to the internal cache directory.
	 */
	private static File getCacheDir(Context context) {
		File cacheDir;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			try {
				cacheDir = context.getExternalCacheDir();
			} catch (Exception e) {
				cacheDir = context.getCacheDir();
			}
		} else {
			cacheDir = context.getCacheDir();
		}
		return cacheDir;
	}
}
