package com.zalvirex.gallery.domain;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps strings to entities based on their Id. Backs entity-typed extras in intents.
 */
public class Repo {
	/**
	 * One store for the whole process; entries are never removed.
	 */
	private static final Repo instance = new Repo();
	private Map<String, Object> thangs = new HashMap<String, Object>();

	public static Repo getInstance() {
		return instance;
	}

	public static String putIdable(Idable thing) {
		return getInstance().put(thing);
	}

	/**
	 * Store an Idable and put its key into an intent.
	 */
	public static void putExtra(Intent intent, String key, Idable thing) {
		Log.d("Repo", "putExtra: " + key);
		String extra = Repo.getInstance().putIdable(thing);
		Log.d("Repo", "putExtra: " + extra);
		intent.putExtra(key, extra);
	}

	/**
	 * Obtain the Idable referenced by an intent extra from the repo.
	 */
	public static <T> T getExtra(Intent intent, String key) {
		Log.d("Repo", "getExtra: " + key);
		String extra = intent.getStringExtra(key);
		Log.d("Repo", "extra value: " + extra);
		T ret = Repo.getInstance().get(extra);
		Log.d("Repo", "repo value: " + ret);
		return ret;
	}

	/**
	 * Unchecked cast, so a wrong T fails at the caller. Unknown or null keys return null.
	 */
	public <T> T get(String key) {
		T ret = (T) thangs.get(key);
		if (ret == null) {
			Log.e("Repo", "missing key: " + key);
			Log.e("Repo", "size: " + thangs.size());
		}
		return ret;
	}

	public String put(Idable thing) {
		// Key is the simple class name and id, e.g. "Album:42"; a later entity with the same class
		// and id replaces the earlier one.
		String key = thing.getClass().getSimpleName() + ":" + thing.getId();
		thangs.put(key, thing);
		Log.d("Repo", "put: " + key);
		Log.d("Repo", "size: " + thangs.size());
		return key;
	}
}
