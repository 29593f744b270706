/*
 * Each public method clears one storage area by passing its directory to deleteFilesByDirectory.
 * The exception is databases, which are removed by name through Context.deleteDatabase.
 */
package com.privetix.android.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Deletes the app's stored data, one kind per call.
 */
public class DataCleanManager {

	/** /data/data/<package>/cache */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	public static void cleanDatabaseByName(Context context, String dbName) {
		context.deleteDatabase(dbName);
	}

	/** /data/data/<package>/shared_prefs */
	public static void cleanSharedPreference(Context context) {
		// shared_prefs sits next to the files directory, so its path is built from the parent of
		// getFilesDir.
		deleteFilesByDirectory(new File(context.getFilesDir().getParent(), "shared_prefs"));
	}

	/** /data/data/<package>/files */
	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/** /mnt/sdcard/Android/data/<package>/cache */
	public static void cleanExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// getExternalCacheDir can still be null while storage is mounted; the helper accepts
			// null and does nothing.
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/**
	 * Deletes everything inside the directory, sub-directories included; the directory stays.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				deleteFilesByDirectory(item);
				// Each item is emptied before it is deleted, because File.delete does not remove a
				// directory that still has files in it.
				item.delete();
			}
		}
	}
}
