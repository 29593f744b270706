/*
 * Inserts one history record through a short-lived DBManager, opening and closing the database
 * around it.
 */
package com.privetix.android.tools.DB;

import android.content.Context;

import com.privetix.android.entity.VideoInfo;

public class StaticDBUtils {
	
	public static void insertOne(final Context mContext, final VideoInfo info) {
		DBManager mDBManager = new DBManager(mContext);
		mDBManager.insert(info);
		mDBManager.closeDB();
	}
	
}
