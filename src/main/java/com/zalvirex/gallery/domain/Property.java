/*
 * Wraps a value of type T that an ApiService loads for an owner, fetched on first read and kept.
 * getValue fetches when nothing is held, or on every call when caching is off, then calls ready on
 * the result; invalidate clears it so the next read fetches again. getCallable and getAsync run
 * the same getValue on a background AsyncTask and hand the result back on the main thread.
 */
package com.zalvirex.gallery.domain;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * A "read-once, hang on to it, can set it" property.
 * 
 * @param <O>
 *            the owner/parent
 * @param <T>
 *            the type to fetch if unset
 */
public class Property<O extends Owned, T extends Readyable> {
	private final ApiService<O, T> apiService;
	private final O user;
	private final boolean cache;
	protected T value;

	public Property(O user, ApiService apiService) {
		// Caching is on by default.
		this(user, apiService, true);
	}

	public Property(O user, ApiService apiService, boolean cache) {
		this.apiService = apiService;
		this.user = user;
		this.cache = cache;
	}

	public T getValueNoThrow() {
		T ret = null;
		try {
			ret = getValue();
		} catch (ApiException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public T getValueIfPresent() {
		return value;
	}

	public T getValue() throws ApiException {
		// A null result is never kept, so the next call fetches again.
		if (!cache || value == null) {
			value = doGet();
		}
		if (value != null) {
			// ready runs on every getValue, cached hits included, so implementations must tolerate
			// repeated calls.
			value.ready();
		}
		return value;
	}

	public void invalidate() {
		value = null;
	}

	public T doGet() throws ApiException {
		return apiService.doGet(user);
	}

	public User.ApiCallable<T> getCallable() {
		return new User.ApiCallable<T>() {
			@Override
			public T call() throws Exception {
				return getValue();
			}

			@Override
			public boolean isImmediate() {
				// Reports immediate when a value is already held, so callers can skip going async.
				return isPresent();
			}
		};
	}

	/**
	 * On MainThread, fetch a T and call postExecute.
	 */
	public void getAsync(final PostExecute<T> pe) {
		// AsyncTask must be started from the main thread, so any other thread is rejected up
		// front.
		if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Can't start async, not on main thread!");
		}
		// A held value is delivered synchronously, with no task.
		if (value != null) {
			pe.onPostExecute(value);
			return;
		}
		new AsyncCallableTask<T>() {
			@Override
			protected void onPostExecute(T t) {
				pe.onPostExecute(t);
			}
		}.execute(getCallable());
	}

	public void setValue(Property<O, T> other) {
		// Takes other's current value as it is, null included, without fetching.
		value = other.value;
	}

	public boolean isPresent() {
		return value != null;
	}

	public static class AsyncCallableTask<T> extends AsyncTask<Callable<T>, Void, T> {
		@Override
		protected T doInBackground(Callable<T>... callables) {
			T ret = null;
			try {
				// Any exception is printed and swallowed, so onPostExecute receives null on
				// failure.
				ret = callables[0].call();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(T t) {
		}
	}

	public interface PostExecute<T> {
		public void onPostExecute(T t);
	}
}
