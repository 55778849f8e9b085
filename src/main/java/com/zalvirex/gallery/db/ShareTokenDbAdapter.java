/*
 * Keeps share tokens as rows of the share_token table through KinDbHelper. open must precede
 * insert, deleteAll or fetchAll, and close releases the helper; the static save opens, inserts one
 * token and closes.
 */
package com.zalvirex.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ShareTokenDbAdapter {
	private static final String TAG = "ShareTokenDbAdapter";

	public static void save(final Context context, final String token) {
		ShareTokenDbAdapter shareTokenDbAdapter = new ShareTokenDbAdapter(context);
		shareTokenDbAdapter.open();
		shareTokenDbAdapter.insert(token);
		shareTokenDbAdapter.close();
	}

	private Context context;
	private SQLiteDatabase database;
	private KinDbHelper kinDbHelper;

	public ShareTokenDbAdapter(final Context context) {
		this.context = context;
	}
	
	public ShareTokenDbAdapter open() throws SQLException {
		Log.d(TAG, "open");
		kinDbHelper = new KinDbHelper(context);
		database = kinDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		kinDbHelper.close();
	}

	public long insert(final String token) {
		Log.d(TAG, "insert: " + token);
		ContentValues initialValues = createContentValues(token);
		return database.insert(KinDbHelper.SHARE_TOKEN_TABLE_NAME, null, initialValues);
	}

	public boolean deleteAll() {
		Log.d(TAG, "deleteAll");
		int doneDelete = database.delete(KinDbHelper.SHARE_TOKEN_TABLE_NAME, null, null);
		// True only when at least one row was removed, so an empty table gives false.
		return doneDelete > 0;
	}

	/**
	 * Returns an open cursor over the token column only, in no stated order; the caller is
	 * responsible for closing it.
	 */
	public Cursor fetchAll() {
		Log.d(TAG, "fetchAll");
		return database.query(KinDbHelper.SHARE_TOKEN_TABLE_NAME,
				new String[]{"token"},
				null, null, null, null, null);
	}


	private ContentValues createContentValues(final String token) {
		ContentValues values = new ContentValues();
		// Only the token column is set, so albumid is left NULL in each inserted row.
		values.put("token", token);
		return values;
	}
}
