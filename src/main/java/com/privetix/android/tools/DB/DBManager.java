/*
 * Keeps a capped play history of VideoInfo rows in video_info, using a writable database opened in
 * the constructor and held until closeDB. Before adding, inserts drop the oldest rows by _id once
 * the count reaches storeCount, and they remove any row with the same id, so a replayed video
 * moves to the newest position. queryTheCursor is the shared read path for counting, the duplicate
 * check and queryAll, and each caller closes the cursor it gets.
 */
package com.privetix.android.tools.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privetix.android.entity.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	
	final String TAG = "DBManager";
	
	private DBHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * Both insert methods check this cap; at or above it, they delete the oldest rows first.
	 */
	public int storeCount = 40;									//播放记录保存的条数
	
	
	
	public DBManager(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * add videos in certain order.
	 * @param videos
	 */
	public void insert(List<VideoInfo> videos){
		//wrong param.
		if(null == videos)
			return;
		//empty list.
		if(videos.size() == 0)
			return;
		//out of store range.
		Cursor c = queryTheCursor();
		int cnt = c.getCount();
		c.close();
		
		//cnt is no less than store count, delete.
		if(cnt >= storeCount) {
			// With storeCount 40 and 40 rows, a list of 3 deletes the 3 oldest, leaving 37, and
			// the three single inserts bring it back to 40. With 39 rows nothing is deleted here;
			// the second single insert's own cap check removes one row instead.
			delete(videos.size());
		}
		
		// List order decides _id order, so the last item becomes the newest.
		for(VideoInfo video : videos){
			insert(video);
		}
	}
	
	/**
	 * add a single video.
	 * 1, out of store range, delete an old one if necessary.
	 * 2, if already exists, delete.
	 * @param video
	 */
	public void insert(VideoInfo video){
		//wrong param.
		if(null == video)
			return;
		//out of store range.
		Cursor c = queryTheCursor();
		int cnt = c.getCount();
		c.close();
		
		//cnt is no less than store count, delete.
		if(cnt >= storeCount)
			delete(1);
		
		//already exist, delete.
		if(isExist(video))
			delete(video);
		
		// With 40 rows and storeCount 40, re-inserting a stored id removes the oldest row and the
		// old copy, so the table ends at 39; SQLite assigns _id.
		ContentValues cv = new ContentValues();
		cv.put("id", video.id);
		cv.put("bid", video.bid);
		cv.put("title", video.title);
		cv.put("big", video.big);
		cv.put("nickname", video.nickname);
		cv.put("click", video.click);
		cv.put("flower", video.flower);
		cv.put("flv", video.flv);
		cv.put("game", video.game);
		cv.put("gameid", video.gameid);
		cv.put("gameUrl", video.gameUrl);
		cv.put("tag", video.tag);
		cv.put("totalTime", video.totalTime);
		cv.put("fansCount", video.fansCount);
		cv.put("adwords", video.adwords);
		cv.put("quality", video.quality);
		cv.put("saveTime", video.saveTime);

		cv.put("infoFile", video.infoFile);
		cv.put("userPic", video.userPic);

		// A result of -1 means the insert failed; it is only logged.
		long res = db.insert("video_info", null, cv);
		Log.e(TAG, "DB insert res == " + res);
	}

	public void delete(VideoInfo video) {
		//wrong param.
		if(null == video)
			return;
		// Removes every row with this id, not just one.
		db.delete("video_info", "id == ?", new String[]{String.valueOf(video.id)});
	}
	
	/**
	 * Deletes the n rows with the smallest _id. If n is above the row count the table is emptied,
	 * and a negative n also deletes every row, because SQLite treats a negative LIMIT as no limit.
	 */
	public void delete(int n) {
		//delete the n oldest records.
		db.execSQL("delete from video_info where _id in (select _id from video_info order by _id limit " + n + ")");
	}
	
	/**
	 * Checks whether a record with the same id is already stored.
	 */
	private boolean isExist(VideoInfo videoInfo){
		//wrong param.
		if(null == videoInfo)
			return false;
		// Compares ids row by row in Java, skipping null ids, and closes the cursor on both return
		// paths.
		String id = null;
		Cursor c = queryTheCursor();
		while(c.moveToNext()){
			id = c.getString(c.getColumnIndex("id"));
			if(null == id){
				continue;
			}else{
				if(id.equals(videoInfo.id) ){	//判断是否存在的规则
					c.close();
					return true;
				}
			}
		}
		c.close();
		return false;
	}

	/**
	 * One VideoInfo per row, in cursor order, with no ORDER BY and _id not copied; an empty table
	 * gives an empty list.
	 */
	public ArrayList<VideoInfo> queryAll(){
		ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
		Cursor c = queryTheCursor();
		while(c.moveToNext()){
			VideoInfo video = new VideoInfo();
			
			video.id = c.getString(c.getColumnIndex("id"));
			video.adwords = c.getString(c.getColumnIndex("adwords"));
			video.bid = c.getString(c.getColumnIndex("bid"));
			video.big = c.getString(c.getColumnIndex("big"));
			video.click = c.getString(c.getColumnIndex("click"));
			video.fansCount = c.getString(c.getColumnIndex("fansCount"));
			video.flower = c.getString(c.getColumnIndex("flower"));
			video.flv = c.getString(c.getColumnIndex("flv"));
			video.game = c.getString(c.getColumnIndex("game"));
			video.gameid = c.getString(c.getColumnIndex("gameid"));

			video.gameUrl = c.getString(c.getColumnIndex("gameUrl"));
			video.infoFile = c.getString(c.getColumnIndex("infoFile"));
			video.nickname = c.getString(c.getColumnIndex("nickname"));
			video.quality = c.getString(c.getColumnIndex("quality"));
			video.saveTime = c.getString(c.getColumnIndex("saveTime"));
			video.tag = c.getString(c.getColumnIndex("tag"));
			video.title = c.getString(c.getColumnIndex("title"));
			video.totalTime = c.getString(c.getColumnIndex("totalTime"));
			video.userPic = c.getString(c.getColumnIndex("userPic"));
			
			videos.add(video);
		}
		c.close();
		return videos;
	}

	public void update(VideoInfo video){
		//wrong param.
		if(null == video)
			return;
		ContentValues cv = new ContentValues();
		cv.put("id", video.id);
		cv.put("bid", video.bid);
		cv.put("title", video.title);
		cv.put("big", video.big);
		cv.put("nickname", video.nickname);
		cv.put("click", video.click);
		cv.put("flower", video.flower);
		cv.put("flv", video.flv);
		cv.put("game", video.game);
		cv.put("gameid", video.gameid);
		cv.put("gameUrl", video.gameUrl);
		cv.put("tag", video.tag);
		cv.put("totalTime", video.totalTime);
		cv.put("fansCount", video.fansCount);
		cv.put("adwords", video.adwords);
		cv.put("quality", video.quality);
		cv.put("saveTime", video.saveTime);

		cv.put("infoFile", video.infoFile);
		cv.put("userPic", video.userPic);

		// Overwrites every row with this id, id included; if no row matches, nothing is inserted.
		db.update("video_info", cv, "id = ?", new String[] { video.id });
	}
	
	public Cursor queryTheCursor(){
        // All columns of all rows; the caller must close the cursor.
        Cursor c = db.rawQuery("SELECT * FROM video_info", null);
        return c;
	}
	
	public void closeDB(){
		db.close();
	}
	
	public void clearAllhistory() {
		// Loses all history and recreates the table without the other column, even if onUpgrade
		// had added it.
		db.execSQL("DROP TABLE IF EXISTS video_info");
		db.execSQL("CREATE TABLE IF NOT EXISTS video_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
	            "id TEXT, bid TEXT, title TEXT, big TEXT, nickname TEXT, click TEXT, flower TEXT, " +
	            "flv TEXT, game TEXT, gameid TEXT, gameUrl TEXT, tag TEXT, totalTime TEXT, " +
	            "fansCount TEXT, adwords TEXT, quality TEXT, saveTime TEXT, infoFile TEXT, " +
	            "userPic TEXT)");
	}
}
