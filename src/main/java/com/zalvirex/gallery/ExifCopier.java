/*
 * Copies a fixed set of EXIF attributes from one ExifInterface to another, writing only tags the
 * source actually has. The original capture time falls back to the plain DateTime tag. Some tags
 * are copied only on API levels where their constants exist. Changes stay in the target object
 * until the caller saves it.
 */
package com.zalvirex.gallery;

import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

public class ExifCopier
{
	private static final String TAG = "ExifCopier";

	private final ExifInterface newexif;
	private final ExifInterface oldexif;

	public ExifCopier(ExifInterface oldexif, ExifInterface newexif) {
		super();
		this.oldexif = oldexif;
		this.newexif = newexif;
	}

	public void copy() {
		int version = Build.VERSION.SDK_INT;

		if (oldexif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)!= null) {
			copy(ExifInterface.TAG_DATETIME_ORIGINAL);
		} else {
			// Without DateTimeOriginal, the source DateTime value is written under
			// DateTimeOriginal in the target; DateTime itself is copied again further down.
			copy(ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL);
		}

		if (version >= Build.VERSION_CODES.HONEYCOMB) {
			copy(ExifInterface.TAG_APERTURE);
			copy("ApertureValue");
			copy(ExifInterface.TAG_EXPOSURE_TIME);
			copy(ExifInterface.TAG_ISO);
		}
		if (version >= Build.VERSION_CODES.GINGERBREAD) {
			copy(ExifInterface.TAG_GPS_ALTITUDE);
			copy(ExifInterface.TAG_GPS_ALTITUDE_REF);
		}
		if (version >= Build.VERSION_CODES.FROYO) {
			copy(ExifInterface.TAG_FOCAL_LENGTH);
			copy(ExifInterface.TAG_GPS_DATESTAMP);
			copy(ExifInterface.TAG_GPS_PROCESSING_METHOD);
			copy(ExifInterface.TAG_GPS_TIMESTAMP);
		}

		copy(ExifInterface.TAG_DATETIME);
		copy(ExifInterface.TAG_FLASH);
		copy(ExifInterface.TAG_GPS_LATITUDE);
		copy(ExifInterface.TAG_GPS_LATITUDE_REF);
		copy(ExifInterface.TAG_GPS_LONGITUDE);
		copy(ExifInterface.TAG_GPS_LONGITUDE_REF);
		copy(ExifInterface.TAG_MAKE);
		copy(ExifInterface.TAG_MODEL);
		copy(ExifInterface.TAG_ORIENTATION);
		copy(ExifInterface.TAG_WHITE_BALANCE);
	}

	/**
	 * A tag missing from the source leaves any existing target value untouched rather than
	 * clearing it.
	 */
	private void copy(String key) {
		String value = oldexif.getAttribute(key);
		Log.d(TAG, key + " = " + String.valueOf(value));
		if (value != null) {
			newexif.setAttribute(key, value);
		}
	}
	
	private void copy(String key, String newkey) {
		String value = oldexif.getAttribute(key);
		Log.d(TAG, key + " = " + String.valueOf(value) + " -> " + newkey);
		if (value != null) {
			newexif.setAttribute(newkey, value);
		}
	}
}
