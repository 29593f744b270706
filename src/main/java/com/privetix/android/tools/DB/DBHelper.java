/*
 * Creates and versions the SQLite file that DBManager uses for play history; SQLiteOpenHelper
 * calls onCreate on first open and onUpgrade when the stored version is lower than
 * DATABASE_VERSION.
 */
package com.privetix.android.tools.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens privetix.db, whose single table video_info keeps play history in insertion order through the
 * auto-increment _id.
 */
public class DBHelper extends SQLiteOpenHelper {
  public static final String DATABASE_NAME = "privetix.db";
  private static final int DATABASE_VERSION = 1;

  //版本1
  public DBHelper(Context context){
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Every column except _id is TEXT; DBManager.clearAllhistory repeats this statement, so both
    // must change together.
    db.execSQL("CREATE TABLE IF NOT EXISTS video_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "id TEXT, bid TEXT, title TEXT, big TEXT, nickname TEXT, click TEXT, flower TEXT, " +
            "flv TEXT, game TEXT, gameid TEXT, gameUrl TEXT, tag TEXT, totalTime TEXT, " +
            "fansCount TEXT, adwords TEXT, quality TEXT, saveTime TEXT, infoFile TEXT, " +
            "userPic TEXT)");
  }

  /**
   * Runs the same ALTER whatever oldVersion and newVersion are; a declared type of STRING gives
   * the column numeric affinity in SQLite.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    //增加一个数据库的字段
    db.execSQL("ALTER TABLE video_info ADD COLUMN other STRING");
  }
}
