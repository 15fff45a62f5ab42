/*
 * Stores the anniversaries in one SQLite table through a helper that onCreate builds; the database
 * opens on the first query, insert, update or delete. Every operation goes to the same table
 * whatever the uri, and selection, arguments and sort order pass straight to SQLite.
 */
package com.zendeza.android.anniversarytimer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The anniversaries, in SQLite, at AnniversaryPad.AnniversaryNotes.CONTENT_URI.
 */
public class AnniversaryPadProvider extends ContentProvider {

	private static final String TABLE = "anniversaries";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "anniversary.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Version 1 schema: anniversary holds milliseconds, so it needs a 64-bit column,
				// and autoincrement keeps the ids of deleted rows from being handed out again.
				db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, "
						+ "title text, anniversary bigint)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Only the helper is made here, so the provider loads without touching the disk.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Lets the cursor's owner hear the notifyChange that insert sends for the same uri and
		// reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// A row stored with id 7 comes back as the collection uri with /7 appended.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// One directory type for every uri, including one with an id appended.
		return "vnd.android.cursor.dir/vnd.zendeza.anniversary";
	}
}
