/*
 * Builds the Intent that opens AlbumDetailActivity for an Eva and reads the Eva back on the
 * receiving side. The Eva itself is not put in the Intent: Repo.putIdable stores it, and the value
 * it returns travels under EXTRA. getEva reads that value as a string key and looks it up in the
 * Repo instance.
 */
package com.zalvirex.gallery.intent;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zalvirex.gallery.activity.AlbumDetailActivity;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.domain.Repo;

public class AlbumDetailIntention implements Intention {
	private final Intent intent;
	private final Activity starter;
	public static final String EXTRA = "Intention";

	public AlbumDetailIntention(Activity starter, Eva eva) {
		this.starter = starter;
		intent = new Intent(starter, AlbumDetailActivity.class);
		intent.putExtra(EXTRA, Repo.putIdable(eva));

	}
	
	public static Eva getEva(Intent intent) {
		String key = intent.getStringExtra(EXTRA);
		Log.d("AlbumDetailIntention key: ", key);
		Eva eva = Repo.getInstance().get(key);
		Log.d("AlbumDetailIntention val: ", String.valueOf(eva));
		return eva;
	}

	public void start() {
		starter.startActivity(intent);
	}
	
	public void setResult() {
		// Hands back the same Intent, key extra included, as the result of the starting activity.
		starter.setResult(android.app.Activity.RESULT_OK, getIntent());
	}

	public Intent getIntent() {
		return intent;
	}
}
