package com.zalvirex.gallery.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database helper class used to manage the creation and upgrading of the
 * database.
 */
public class KinDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "ShareTokenDbHelper";

	// change the DATABASE_VERSION if you add, alter, or
	// remove any columns from the database. This number must always increase.
	private static final int DATABASE_VERSION = 3;

	// The name of the database
	private static final String DATABASE_NAME = "zalvirex";

	public static final String ID_COLUMN = "id";
	public static final String JSON_COLUMN = "json";

	public static final String DATE_COLUMN = "date";
	public static final String EVENT_STREAM_TABLE_NAME = "event_stream";
	/**
	 * Columns id, date and json must match ID_COLUMN, DATE_COLUMN and JSON_COLUMN.
	 */
	private static final String EVENT_STREAM_CREATE_SQL = "CREATE TABLE "+EVENT_STREAM_TABLE_NAME+" (id INTEGER, date TIMESTAMP, json TEXT );";
	public static final String EVENT_STREAM_INDEX_SQL = "CREATE INDEX events_date_idx ON " + EVENT_STREAM_TABLE_NAME + "("+DATE_COLUMN+");";

	private static final String TOKEN_COLUMN = "token";
	public static final String SHARE_TOKEN_TABLE_NAME = "share_token";
	//noinspection SpellCheckingInspection
	private static final String SHARE_TOKEN_CREATE_SQL = "CREATE TABLE " +
			SHARE_TOKEN_TABLE_NAME + " (" + TOKEN_COLUMN + " TEXT, albumid INTEGER);";

	public KinDbHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// A fresh install builds the full current schema. onUpgrade must bring every older version
		// to this same result.
		Log.d(TAG, "onCreate");
		db.execSQL(SHARE_TOKEN_CREATE_SQL);
		db.execSQL(EVENT_STREAM_CREATE_SQL);
		db.execSQL(EVENT_STREAM_INDEX_SQL);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade");
		// Each case starts from one old version: from 1 the table and its index are created, from
		// 2 only the index. A new version needs a case for every older one.
		switch (oldVersion) {
			case 1:
				db.execSQL(EVENT_STREAM_CREATE_SQL);
				db.execSQL(EVENT_STREAM_INDEX_SQL);
				break;
			case 2:
				db.execSQL(EVENT_STREAM_INDEX_SQL);
				break;
		}
	}
}
