/*
 * Opens trafficrecord.db at version 1 and creates the single records table the first time the
 * database is opened.
 */
package com.zendeza.android.trafficrecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The daily traffic records. The table has the columns that TrafficRecordDAO writes and reads.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "trafficrecord.db";
	private static final int DB_VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// date holds a reading time in milliseconds, and rx_bytes and tx_bytes hold the counters
		// taken at that time.
		db.execSQL("create table t_trafficrecord (" +
				"id integer primary key autoincrement, " +
				"uid integer, " +
				"package_name text, " +
				"date bigint, " +
				"rx_bytes bigint, " +
				"tx_bytes bigint" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// When the version is raised, all stored records are dropped and the table starts empty.
		db.execSQL("DROP TABLE IF EXISTS t_trafficrecord");
		onCreate(db);
	}
}
