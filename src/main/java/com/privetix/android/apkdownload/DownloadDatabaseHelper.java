/*
 * Creates the single table of APK downloads, at database version 1.
 */
package com.privetix.android.apkdownload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download_info table that ApkDownloadDao reads and writes.
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "apk_download.db";

	public DownloadDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes creation repeatable; state is stored as text, and SQLite assigns
		// _id.
		db.execSQL("CREATE TABLE IF NOT EXISTS download_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "url TEXT, name TEXT, size INTEGER, downloaded_size INTEGER, package_name TEXT, "
				+ "notify_id INTEGER, state TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
