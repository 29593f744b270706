/*
 * Downloads an APK in the background, appending to a partial file and resuming from the byte count
 * that ApkDownloadDao stored. The constructor posts a notification and moves the stored state to
 * APK_DOWNLOAD_CONTINUE. doDownload then streams 4 KB chunks, records each one's progress in the
 * DAO, and ends early when status changes or the file vanishes. It returns a map with a numeric
 * resCode and the DownloadInfo, and handleResult uses that map on the UI thread to update the
 * notification, DAO state and app-wide registries. A network failure hands off to
 * NetworkRetryTask.
 */
package com.privetix.android.apkdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.tools.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;

public class DownloadTask extends AsyncTask<DownloadInfo, DownloadInfo, HashMap<String, Object>>{
Context context;
//1：下载中，2：暂停，3：停止
public volatile int status = 1;
private int notificationId;

public  NotificationManager notificationManager;
@SuppressWarnings("deprecation") private Notification notification;

@Override
protected HashMap<String, Object> doInBackground(DownloadInfo... params) {
	return doDownload(params);
}
@Override
protected void onPostExecute(HashMap<String, Object> result) {
	handleResult(result);
}
@Override
protected void onProgressUpdate(DownloadInfo... progress) {
	updateProgress(progress);
}

public DownloadTask(Context context,DownloadInfo info) {
	this.context = context;
	// The notification and its contentView must exist before updateProgress or handleResult run,
	// so it is built here.
	initNotification(info);
	//更新下载状态为下载中
	ApkDownloadDao.getInstance(context).updateStateIfMatch(info.getUrl(), info.getState(), "APK_DOWNLOAD_CONTINUE");
}

/**
 * Result codes: 100 done, 200 paused, 300 stopped, 400 I/O error, 500 file not found or path
 * outside the download dir, 600 protocol error, 700 bad URL, 800 file deleted mid-download.
 */
protected HashMap<String, Object> doDownload(DownloadInfo... params) {
	URL url = null;
	HttpURLConnection conn = null;
	InputStream is = null;
	FileOutputStream fos = null;
	
	try {
		url = new URL(params[0].getUrl());
		conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5*1000);
		conn.setRequestMethod("GET");
		
		long fileLength;
		// With no known length, the first connection only reads Content-Length, which is -1 if the
		// server sends none. A fresh connection is then opened, because request properties such as
		// Range cannot be set once a connection has connected.
		if(params[0].getFileLength() == 0)
		{
			fileLength = conn.getContentLength();
			params[0].setFileLength(fileLength);
			conn.disconnect();
			conn = null;
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5*1000);
			conn.setRequestMethod("GET");
		}
		else
		{
			fileLength = params[0].getFileLength();
		}
		
		Log.i("任务状态(必须是：APK_DOWNLOAD_CONTINUE)：", params[0].getState());
		
		// Resuming assumes this stored size equals the bytes already in the file, since new data
		// is appended after them.
		long downloadedSize = ApkDownloadDao.getInstance(context).getDownloadedSizeByUrl(params[0].getUrl());
		Log.i("上次完成的长度为：", downloadedSize+"");
		Log.i("DownloadInfo", params[0].toString());
		
		//重新设置HttpUrlConnection的range字段，range的起始点设置为上次下载的完成数，避免重复下载
		conn.setRequestProperty("Range", "bytes="+downloadedSize+"-"+fileLength); 
		
		
		String fileName = params[0].getName()+".apk";
		File file = new File(PrivetixApplication.DOWNLOAD_DIR+fileName);
		// Names that resolve outside the download directory, for example through "..", are refused
		// and reported as code 500.
		if(!isInsideDownloadDir(file))
		{
			throw new FileNotFoundException(fileName);
		}

		if(file.exists() == false)
		{
			file.createNewFile();
		}
		
		fos = new FileOutputStream(file,true);//用追加的方式写文件，假如文件存在了，新增的数据会添加在后面
		is = conn.getInputStream();
		int count = 0;
		int bytes;
		byte[] buffer = new byte[1024*4];
		// Every chunk writes progress to the DAO. Every 20th chunk (up to 80 KB) also checks that
		// the file still exists and posts a UI update.
		while ((bytes = is.read(buffer)) != -1) {
			fos.write(buffer, 0, bytes);
			downloadedSize = downloadedSize + bytes;
			params[0].setDownloadedSize(downloadedSize);
			ApkDownloadDao.getInstance(context).updateProgress(downloadedSize, fileLength, params[0].getUrl());//更新进度
			count++;
			if(count == 20)//更新20次进度调用一次publishProgress，
			{
				//判断文件是否存在，不存在的话结束整个过程，返回800
				if(file.exists()== false)
				{
					closeStreams(fos, is, conn);
					HashMap<String, Object> result = new HashMap<String, Object>();
					result.put("resCode", 800);
					result.put("info", params[0]);
					return result;
				}
				publishProgress(params[0]);
				count = 0;
			}
			// Pause and stop are checked after each chunk, so they take effect within one 4 KB
			// read.
			if(status == 2)
			{
				closeStreams(fos, is, conn);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("resCode", 200);
				result.put("info", params[0]);
				return result;
			}
			if(status == 3)
			{
				closeStreams(fos, is, conn);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("resCode", 300);
				result.put("info", params[0]);
				return result;
			}
		}
		// On a normal finish, the streams are closed only by the finally block.
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("resCode", 100);
		result.put("info", params[0]);
		return result;
	} catch (MalformedURLException e) {
		e.printStackTrace();
		closeStreams(fos, is, conn);
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("info", params[0]);
		result.put("resCode", 700);
		return result;
		
	} catch (ProtocolException e) {
		e.printStackTrace();
		closeStreams(fos, is, conn);
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("info", params[0]);
		result.put("resCode", 600);
		return result;
	} catch (FileNotFoundException e) {
		e.printStackTrace();
		closeStreams(fos, is, conn);
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("resCode", 500);
		result.put("info", params[0]);
		return result;
	} catch (IOException e) {
		e.printStackTrace();
		
		closeStreams(fos, is, conn);
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("resCode", 400);
		result.put("info", params[0]);
		return result;
	}finally{
		closeStreams(fos, is, conn);
	}
	
}

/**
 * The base is the parent of DOWNLOAD_DIR + "a", which is the directory that DOWNLOAD_DIR + name
 * lands in. A separator is added so that "/x/dl" does not also match "/x/dl2/f.apk". Canonical
 * paths resolve ".." and symbolic links before the prefix test.
 */
private static boolean isInsideDownloadDir(File file) throws IOException
{
	File baseDir = new File(PrivetixApplication.DOWNLOAD_DIR+"a").getAbsoluteFile().getParentFile();
	String basePath = baseDir.getCanonicalPath();
	if(!basePath.endsWith(File.separator))
	{
		basePath = basePath + File.separator;
	}
	return file.getCanonicalPath().startsWith(basePath);
}

/**
 * I/O errors on close are ignored; if one close throws, the later resources are skipped.
 */
private void closeStreams(FileOutputStream fos, InputStream is,HttpURLConnection conn)
{
	try {
		if (fos != null) {
			fos.close();
		}
		if (is != null) {
			is.close();
		}
		if (conn != null) {
			conn.disconnect();
		}
	} catch (java.io.IOException e) {

	}
}

protected void updateProgress(DownloadInfo... progress) {
	// Percent of the file done. Example: 2,000,000 of 8,000,000 bytes gives 25.
	float progDbl = (float)progress[0].getDownloadedSize()/(float)progress[0].getFileLength()*100;
	RemoteViews contentView = notification.contentView;
	contentView.setImageViewResource(R.id.iv_iv, PrivetixApplication.getNotificationIcon());
	contentView.setTextViewText(R.id.tv_text, " 正在下载  "+progress[0].getName());
	contentView.setTextViewText(R.id.tv_rate,(int)progDbl+"%");
	contentView.setProgressBar(R.id.progress, 100, (int)progDbl, false);
	notificationManager.notify(progress[0].getNotifyId(), notification);
}

protected void handleResult(HashMap<String, Object> resCode) {
	// The boxed code is cast to Integer and unboxed, so == compares int values.
	if((Integer)resCode.get("resCode") == 100)
	{
		DownloadInfo info = (DownloadInfo)resCode.get("info");
		notificationManager.cancel(info.getNotifyId());
		Toast.makeText(context, info.getName()+"下载完成！", Toast.LENGTH_SHORT).show();
		//自启动
		Intent intent = FileUtils.getOpenFileIntent(PrivetixApplication.DOWNLOAD_DIR+info.getName()+".apk");
		context.startActivity(intent);
		
		//清理掉downloadRecords和downloadTasks中与info相等的值
		PrivetixApplication.downloadRecords.remove(info.getUrl());
		// Removes the finished download from both app-wide maps so the same URL can be downloaded
		// again.
		PrivetixApplication.removeDownloadTask(info.getUrl());
		//更新下载状态（由下载中变为下载完成)
		ApkDownloadDao.getInstance(context).updateStateIfMatch(info.getUrl(),"APK_DOWNLOAD_CONTINUE", "APK_DOWNLOAD_FINISHED");
		
	}
	else if((Integer)resCode.get("resCode") == 200)//暂停
	{
		DownloadInfo info = (DownloadInfo)resCode.get("info");
		Log.i("已经下载的长度！", info.getDownloadedSize()+"");
		Log.i("DownloadInfo", info.toString());
		// The notification stays up with paused text so the user can resume it through its dialog.
		notification.contentView.setTextViewText(R.id.tv_text, info.getName()+" 暂停中……");
		notificationManager.notify(info.getNotifyId(), notification);
		//把下载状态由下载中变为暂停状态
		ApkDownloadDao.getInstance(context).updateStateIfMatch(info.getUrl(),"APK_DOWNLOAD_CONTINUE", "APK_DOWNLOAD_PAUSE");
	}
	else if((Integer)resCode.get("resCode") == 300)//停止，无需处理
	{
		 
	}
	else if((Integer)resCode.get("resCode") == 400)
	{
		// The record is dropped but the task entry stays; NetworkRetryTask clears both once the
		// network returns.
		DownloadInfo info = (DownloadInfo)resCode.get("info");
		notificationManager.cancel(info.getNotifyId());
		//清理掉downloadRecords中与info相等的值
		PrivetixApplication.downloadRecords.remove(info.getUrl());
		Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
		Timer timer = new Timer();
		// First check after 10 s, then every 10 s, each on the timer's own thread.
		timer.schedule(new NetworkRetryTask(this,timer), 10000, 10000);
	}
	else if((Integer)resCode.get("resCode") == 800){
		DownloadInfo info = (DownloadInfo)resCode.get("info");
		notificationManager.cancel(info.getNotifyId());
		Toast.makeText(context, "下载中的文件已被删除！", Toast.LENGTH_SHORT).show();
	}
	else
	{
		DownloadInfo info = (DownloadInfo)resCode.get("info");
		notificationManager.cancel(info.getNotifyId());
		Toast.makeText(context, "读取网络文件时发生错误！", Toast.LENGTH_SHORT).show();
	}
	
}

@SuppressWarnings("deprecation") private void initNotification(DownloadInfo info)
{
	notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	
	//下面这些变量是每个notification都不同的。切记！
	notificationId = info.getNotifyId();
	String tickerText = info.getName()+"已加入下载队列！";
	long when = System.currentTimeMillis();    
	//定义Notification的各种属性   
	notification = new Notification(PrivetixApplication.getNotificationIcon(), tickerText, when);   
	//flag设置标准的参数
	notification.flags = Notification.FLAG_ONGOING_EVENT;//常驻通知，不能被“清除全部”清除
	
	//扩展下载进度条
	notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_apk_download);  
    notification.contentView.setTextViewText(R.id.tv_text, info.getName()+" 等待中……");
    
   // 建立用来响应Notification的active状态的Intent
	Intent intent = new Intent(context, DownloadDialogActivity.class);
   // NO_HISTORY keeps the dialog activity out of the back stack once the user leaves it.
   intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
   intent.putExtra("info", info);
   // The notification id is also the request code, so each download's PendingIntent stays
   // separate. Without it, FLAG_UPDATE_CURRENT would overwrite another download's extras.
   notification.contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    //将Notification传遞给NotificationManager   
    notificationManager.notify(notificationId, notification);    
}
}
