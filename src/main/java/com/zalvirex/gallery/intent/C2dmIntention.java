/*
 * Typed accessors over the string extras of a received push-message Intent, with the two id fields
 * also parsed to longs.
 */
package com.zalvirex.gallery.intent;

import android.content.Intent;

/**
 * Reads a push message's extras, under the keys C2DMReceiver reads them.
 */
public class C2dmIntention {
	private final Intent intent;

	public C2dmIntention(Intent intent) {
		this.intent = intent;
	}

	public String getPhotoIdString() {
		return intent.getStringExtra("photoId");
	}

	public String getType() {
		return intent.getStringExtra("type");
	}

	public String getCommentText() {
		return intent.getStringExtra("text");
	}

	public String getAlbumIdString() {
		return intent.getStringExtra("albumId");
	}

	public String getAuthorName() {
		return intent.getStringExtra("authorName");
	}

	public String getPhotoCaption() {
		return intent.getStringExtra("photoCaption");
	}

	/**
	 * 0 stands for both an absent and an unparseable id, so callers cannot tell those apart from a
	 * real id of 0.
	 */
	public long getAlbumId() {
		return parseId(getAlbumIdString());
	}

	public long getPictureId() {
		return parseId(getPhotoIdString());
	}

	// Missing or malformed ids yield 0
	private static long parseId(String s) {
		if (s == null) {
			return 0L;
		}
		try {
			// Surrounding spaces are trimmed first, so " 42 " gives 42, while "4x2" or a value
			// beyond the long range falls into the catch and gives 0.
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

}
