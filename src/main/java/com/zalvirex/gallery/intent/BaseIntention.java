/*
 * Generic base for Intents that open an activity of type A and carry one Idable of type T through
 * the Repo, keyed under EXTRA, rather than inside the Intent. The starter constructors build a
 * fresh Intent. The Intent constructor wraps a received one on the target side, where starter is
 * null, so only getExtra and getIntent can be used there.
 */
package com.zalvirex.gallery.intent;

import android.app.Activity;
import android.content.Intent;

import com.zalvirex.gallery.domain.Idable;
import com.zalvirex.gallery.domain.Repo;

public class BaseIntention<T extends Idable, A> implements Intention {
	protected final Activity starter;
	protected final Intent intent;
	public static final String EXTRA = "Intention";

	public BaseIntention(Activity starter, Class<A> activityClass) {
		this.starter = starter;
		intent = new Intent(starter, activityClass);
	}

	public BaseIntention(Activity starter, Class<A> activityClass, T extra) {
		this(starter, activityClass);
		Repo.getInstance();
		intent.putExtra(EXTRA, Repo.putIdable(extra));
	}

	public BaseIntention(Intent intent) {
		this.starter = null;
		this.intent = intent;
	}

	public T getExtra() {
		return getExtra(intent);
	}

	/**
	 * T is inferred at the call site; nothing here checks it against the stored object.
	 */
	public static <T> T getExtra(Intent intent) {
		return Repo.getExtra(intent, EXTRA);
	}

	public void start() {
		starter.startActivity(intent);
	}
	
	public Intent getIntent() {
		return intent;
	}
}
