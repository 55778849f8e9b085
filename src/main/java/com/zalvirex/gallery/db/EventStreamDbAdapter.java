/*
 * Stores events as JSON text in the event_stream table and reads them back, using KinDbHelper for
 * the writable database. Callers must call open before insert, selectAll or mostRecentEventDate,
 * and close afterwards; the static save runs that sequence for a single event. Each row also keeps
 * the event id and its time in milliseconds, so the newest stored date can be found with one max
 * query.
 */
package com.zalvirex.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.domain.Event;
import com.zalvirex.gallery.domain.EventsList;
import com.zalvirex.gallery.domain.User;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public class EventStreamDbAdapter {
	private static final String TAG = "EventStreamDbAdapter";

	public static void save(final Context context, final Event event) {
		EventStreamDbAdapter eventStreamDbAdapter = new EventStreamDbAdapter(context);
		eventStreamDbAdapter.open();
		eventStreamDbAdapter.insert(event);
		eventStreamDbAdapter.close();
	}

	private Context context;
	private KinDbHelper helper;
	private SQLiteDatabase database;

	public EventStreamDbAdapter(final Context context) {
		this.context = context;
	}

	public EventStreamDbAdapter open() throws SQLException {
		Log.d(TAG, "open");
		this.helper = new KinDbHelper(context);
		this.database = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	public void insert(final EventsList events) {
		// The whole list commits together: setTransactionSuccessful is reached only if no insert
		// throws, and endTransaction in finally rolls back otherwise.
		database.beginTransaction();
		try {
			for (Event e : events) {
				insert(e);
			}
			database.setTransactionSuccessful();
		}finally {
			database.endTransaction();
		}
	}

	public long insert(final Event event) {
		Log.d(TAG, "insert: " + event);
		ContentValues initialValues = createContentValues(event);
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return database.insert(KinDbHelper.EVENT_STREAM_TABLE_NAME, null, initialValues);
	}

	public EventsList selectAll() {
		Cursor c = rawQuery("select * from " + KinDbHelper.EVENT_STREAM_TABLE_NAME);
		final User user = KinAlbumListActivity.instance.getCurrentUser();
		final EventsList ret = new EventsList(user);
		try {
			final int jsonColumnIndex = c.getColumnIndex(KinDbHelper.JSON_COLUMN);
			c.moveToFirst();
			while(!c.isAfterLast()) {
				try {
					String json = c.getString(jsonColumnIndex);
					// Each event is rebuilt from its JSON and bound to the current user; a row
					// whose parsing throws IOException is skipped, and the rest still load.
					ret.add(new Event(user, new JsonReader(new StringReader(json))));
				}catch (IOException ex) {
					ex.printStackTrace();
				}
				c.moveToNext();
			}

		}finally {
			close(c);
		}
		return ret;
	}

	private void close(Cursor c) {
		c.close();
		Log.v(TAG, "close()");
	}

	private Cursor rawQuery(final String q) {
		Log.v(TAG, q);
		return database.rawQuery(q, null);
	}

	public Long mostRecentEventDate() {
		Cursor c = rawQuery("select max(" + KinDbHelper.DATE_COLUMN + ") from " + KinDbHelper.EVENT_STREAM_TABLE_NAME);
		try {
			// max over an empty table still yields one row holding NULL, which isNull turns into
			// null; the count check covers a cursor with no rows at all.
			if (c.getCount() == 0) {
				return null;
			}else{
				c.moveToFirst();
				return c.isNull(0) ? null : c.getLong(0);
			}
		}finally {
			close(c);
		}
	}

	private ContentValues createContentValues(final Event event) {
		final ContentValues values = new ContentValues();
		values.put(KinDbHelper.ID_COLUMN, event.getId());
		// Milliseconds from Date.getTime(); this is the value mostRecentEventDate returns. An event
		// without a time gets none.
		values.put(KinDbHelper.DATE_COLUMN, event.getTime() != null ? event.getTime().getTime() : null);
		try {
			StringWriter stringWriter = new StringWriter();
			JsonWriter writer = new JsonWriter(stringWriter);
			event.write(writer);
			String json = stringWriter.toString();
			// If serialization throws, the values are returned without a json entry and the row is
			// still inserted.
			values.put(KinDbHelper.JSON_COLUMN, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

}
