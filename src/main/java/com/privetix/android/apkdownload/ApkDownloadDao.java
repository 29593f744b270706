/*
 * Keeps APK download tasks as rows of the SQLite table download_info, found by url or name, with
 * states APK_DOWNLOAD_PAUSE and APK_DOWNLOAD_CONTINUE. Each data method opens its own writable
 * database, runs one statement and closes it in finally. The methods are synchronized on the
 * single instance, so these calls run one at a time. restoreTasks, pauseAllTasks and
 * resumePausedTasks link those rows to shared state in PrivetixApplication: the downloadTasks list
 * and the downloadRecords map from url to DownloadTask. resumePausedTasks only walks entries
 * already in downloadTasks, which restoreTasks fills from the table.
 */
package com.privetix.android.apkdownload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.privetix.android.base.PrivetixApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ApkDownloadDao {
	/**
	 * Kept for the instance's lifetime and used for the database helper, new DownloadTask objects
	 * and Toasts.
	 */
	private Context context;

	private static ApkDownloadDao instance = null;

	private ApkDownloadDao(Context context) {
		this.context = context;
	}

	/**
	 * Only the context from the first call is kept; contexts passed in later calls are ignored.
	 */
	public static ApkDownloadDao getInstance(Context context) {
		if (instance == null) {
			instance = new ApkDownloadDao(context);
		}

		return instance;
	}

	/**
	 * Returns null if the helper throws; callers then fail inside their own try, so each query
	 * returns its default value.
	 */
	public SQLiteDatabase openDatabase() {
		SQLiteDatabase db = null;
		try {
			db = new DownloadDatabaseHelper(context).getWritableDatabase();
		} catch (Exception e) {
			
		}

		return db;
	}

	/**
	 * 判断数据库中是否不存在指定名称的未完成（暂停或下载中）任务；查询出错时返回 false
	 * 
	 * @param name
	 */
	public synchronized boolean hasActiveTask(String name) {
		SQLiteDatabase db = openDatabase();

		Cursor cursor = null;
		int res = -1;
		try {
			cursor = db.rawQuery("select count(*)  from download_info where name=? and (state=? or state=?)", new String[] { name, "APK_DOWNLOAD_PAUSE" , "APK_DOWNLOAD_CONTINUE"});
			if (cursor.moveToFirst()) {
				res = cursor.getInt(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return res == 0 ? true : false;
	}
	
	/**
	 * Each row is inserted by a separate statement with no transaction, so if one insert throws,
	 * the rows before it stay and the rest are skipped.
	 */
	public synchronized void insertTasks(List<DownloadInfo> list){
		SQLiteDatabase db = openDatabase();
		try {
			for(DownloadInfo task : list){
				db.execSQL("insert into download_info(url, name, size,downloaded_size,package_name,notify_id,state) values (?,?,?,?,?,?,?)",
						new Object[] { task.getUrl(), task.getName(), task.getSize(), task.getDownloadedSize(), task.getPackageName(),task.getNotifyId(), task.getState() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	public synchronized List<DownloadInfo> getTasksByUrl(String url){
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = openDatabase();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select url, name, size,downloaded_size,package_name,state,_id from download_info where url=?", new String[] { url });
			while (cursor.moveToNext()) {
				// Column order in the select must match the DownloadInfo constructor: url, name,
				// size, downloaded_size, package_name, state, _id; notify_id is not read here.
				DownloadInfo task = new DownloadInfo(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3), cursor.getString(4),cursor.getString(5),cursor.getInt(6));
				list.add(task);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 获取未下载完成的任务
	 */
	public synchronized ArrayList<DownloadInfo> getUnfinishedTasks() {
		ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = openDatabase();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select url, name, size,downloaded_size,package_name,state,_id from download_info where state=? or state=?", new String[] { "APK_DOWNLOAD_PAUSE", "APK_DOWNLOAD_CONTINUE" });
			while (cursor.moveToNext()) {
				DownloadInfo task = new DownloadInfo(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3), cursor.getString(4),cursor.getString(5),cursor.getInt(6));
				list.add(task);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	public synchronized void updateProgress(long downloadedSize, long size, String url) {
		SQLiteDatabase db = openDatabase();
		try {
			// Only rows in CONTINUE state are updated, so a progress write that arrives after a
			// task is paused changes nothing.
			db.execSQL("update download_info set downloaded_size=?, size=? where url=? and state = ?", new Object[] { downloadedSize, size, url, "APK_DOWNLOAD_CONTINUE" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	public synchronized long getSizeByName(String name) {

		SQLiteDatabase db = openDatabase();
		Cursor cursor = null;
		long size = 0;
		try {
			// Uses the first row with that name; returns 0 when no row matches or the query fails.
			cursor = db.rawQuery("select size from download_info where name=?", new String[] { name });
			if (cursor.moveToNext()) {
				size = cursor.getLong(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return size;
	}
	
	public synchronized long getDownloadedSizeByUrl(String url) {

		SQLiteDatabase db = openDatabase();
		Cursor cursor = null;
		long size = 0;
		try {
			// Gives 0 unless the url has a row in CONTINUE state.
			cursor = db.rawQuery("select downloaded_size from download_info where url=? and state=?", new String[] { url,"APK_DOWNLOAD_CONTINUE" });
			if (cursor.moveToNext()) {
				size = cursor.getLong(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return size;
	}

	public synchronized HashMap<String, Integer> getIdsByName(String name) {

		SQLiteDatabase db = openDatabase();
		Cursor cursor = null;
		// Stays null when no row matches; callers must check for null before reading the "_id" and
		// "notify_id" keys.
		HashMap<String, Integer> ids = null;
		try {
			cursor = db.rawQuery("select _id,notify_id from download_info where name=?", new String[] { name });
			if (cursor.moveToNext()) {
				ids = new HashMap<String, Integer>();
				ids.put("_id", cursor.getInt(0));
				ids.put("notify_id", cursor.getInt(1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return ids;
	}
	
	public synchronized void deleteByUrl (String url){
		SQLiteDatabase db = openDatabase();
		try {
			db.delete("download_info", "url=?", new String[]{url});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Changes state only while the stored state equals oldState, so a state another caller has set
	 * in the meantime is left as it is.
	 */
	public synchronized void updateStateIfMatch(String url, String oldState, String newState) {
		SQLiteDatabase db = openDatabase();
		try {
			db.execSQL("update download_info set state=?  where url=? and state=?", new Object[] { newState, url, oldState });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	public synchronized boolean isPaused(String name){
		SQLiteDatabase db = openDatabase();

		Cursor cursor = null;
		int res = -1;
		try {
			cursor = db.rawQuery("select count(*)  from download_info where name=? and state=?", new String[] { name, "APK_DOWNLOAD_PAUSE" });
			if (cursor.moveToFirst()) {
				res = cursor.getInt(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		// True only when exactly one row matches: two paused rows with the same name give a count
		// of 2 and return false, and a failed query leaves -1 and also returns false.
		return res == 1 ? true : false;
	}
	
	public synchronized void updateStateByUrl(String url, String state) {
		SQLiteDatabase db = openDatabase();
		try {
			db.execSQL("update download_info set state=? where url=?", new Object[] { state, url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	public synchronized void updateStateByName(String name, String state) {
		SQLiteDatabase db = openDatabase();
		try {
			db.execSQL("update download_info set state=? where name=?", new Object[] { state, name });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	public void restoreTasks(){
		// Runs only when no task objects are in memory, so calling it again does not start the
		// same downloads twice.
		if(PrivetixApplication.downloadRecords.size() == 0){   		
    		PrivetixApplication.downloadTasks = getUnfinishedTasks();
    		if(PrivetixApplication.downloadTasks.size() > 0){
    			for(int i = 0 ; i < PrivetixApplication.downloadTasks.size();i++){
    				DownloadInfo info = PrivetixApplication.downloadTasks.get(i);
    				// Progress comes from the length of DOWNLOAD_DIR + name + ".apk" on disk, not
    				// from the stored downloaded_size; File.length() returns 0 for a missing file.
    				info.setDownloadedSize(new File(PrivetixApplication.DOWNLOAD_DIR + info.getName() + ".apk").length());
    				DownloadTask mDownloadTask = new DownloadTask(context, info);
    				// The task is put in the map before it starts, so pauseAllTasks can reach it
    				// while it runs.
    				PrivetixApplication.downloadRecords.put(info.getUrl(), mDownloadTask);
    				
    				// From API 11 on, the thread-pool executor lets several downloads run at once;
    				// before that, execute is used. Build.VERSION.SDK is a string, so it is parsed
    				// first.
    				if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 11) {
    					mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
    				} else {
    					mDownloadTask.execute(info);
    				}
    			} 
    		}
		}
	}
	
	public void pauseAllTasks(){
		// Sets status 2 (pause) on each registered task; the running task has to check this field
		// itself, and the stored state is not changed here. The Toast shows only when the map has
		// entries.
		Set<String> keys = PrivetixApplication.downloadRecords.keySet();
		if(keys.size() != 0){
			Iterator<String> it = keys.iterator();
			while(it.hasNext()){
				DownloadTask mTask = PrivetixApplication.downloadRecords.get(it.next());
    			if(mTask != null){
    				// 2: 暂停
    				mTask.status = 2;
    			}
			}
			
			Toast.makeText(context, "后台下载已暂停，视频播放更流畅！", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void resumePausedTasks(){
		Log.i("下载任务：","重新启动！");
		if(PrivetixApplication.downloadTasks.size() == 0){
			return;
		}
		
		boolean hasPaused = false;
		for(int i = 0 ; i < PrivetixApplication.downloadTasks.size(); i++){
			DownloadInfo info = PrivetixApplication.downloadTasks.get(i);
			// Checks the table for each task, so only tasks whose name has exactly one PAUSE row
			// are restarted.
			boolean paused = isPaused(info.getName());
			Log.i("任务是否暂停？——",paused+"");
			if(paused){
				hasPaused = true;
				info.setState("APK_DOWNLOAD_PAUSE");
				DownloadTask task = new DownloadTask(context, info);
			   	// The new task replaces any earlier map entry for the same url, so pauseAllTasks
			   	// then reaches the new one.
			   	PrivetixApplication.downloadRecords.put(info.getUrl(), task);
				if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
				} else {
					task.execute(info);
				}
			}
		}
		
		if(hasPaused)
			Toast.makeText(context, "后台下载已经重新启动！", Toast.LENGTH_SHORT).show();
	}
}
