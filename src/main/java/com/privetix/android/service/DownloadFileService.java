/*
 * Downloads a file from a URL in the intent into a given directory, forcing an .apk suffix, and
 * then opens it through FileUtils for installation. onHandleIntent rejects names that escape the
 * directory and registers the URL in PrivetixApplication.downloadingFiles, so a repeat request for
 * the same URL returns at once. It may show a custom progress notification, then runs download on
 * a separate thread and joins it. Progress reaches handler only through the shared rate field, and
 * handler swaps in a completion notification at 100 and starts the install. The name, path and
 * length fields persist between intents and are read by onDestroy.
 */
package com.privetix.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileService extends IntentService {

	final String TAG = "DownloadFileService";
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * These defaults are used for cancel calls when no notification is shown. initNotification
	 * replaces both with intent extras or a fresh id.
	 */
	private int notifyId = 8888;
	private int requestCode = 8889;

	private int flags = Notification.FLAG_ONGOING_EVENT;

	public DownloadFileService() {
		super("DownloadFileService");
	}

	public DownloadFileService(String name) {
		super("DownloadFileService");
	}

	/**
	 * Set only by cancel(View) and checked once per chunk in download's read loop.
	 */
	private boolean cancelled = false;
	int icon;
	/**
	 * When the extra is false, mNotification and mNotificationManager stay null and no progress
	 * message is ever sent, so handler never dereferences them.
	 */
	boolean shouldShowNotification = true;

	@Override
	protected void onHandleIntent(final Intent intent) {
		
		icon = getIcon();
		fileName = intent.getStringExtra("fileName");

		// For example, "game" becomes "game.apk", while "game.apk" is left unchanged.
		if(!fileName.endsWith(".apk")){
			fileName = fileName + ".apk";
		}
		filePath = intent.getStringExtra("filePath");
		fileUurl = intent.getStringExtra("fileUrl");
		Log.i(TAG, "fileName == " + fileName);
		Log.i(TAG, "filePath == " + filePath);
		Log.i(TAG, "fileUrl == " + fileUurl);

		// This runs before any registration, network or file work, so a rejected name leaves no
		// entry in downloadingFiles.
		if (!isInsideDir(filePath, fileName)) {
			Log.e(TAG, "fileName outside of filePath: " + fileName);
			return;
		}

		// download removes the URL again on success, on reuse of a recent file and on failure, so
		// a later intent for the same URL can proceed.
		if (PrivetixApplication.isDownLoading(fileUurl)) {
			return;
		} else {
			PrivetixApplication.downloadingFiles.add(fileUurl);
		}

		shouldShowNotification = intent.getBooleanExtra(
				"shouldShowNotification", true);

		if (shouldShowNotification) {
			initNotification(intent);
		}

		// Joining keeps onHandleIntent from returning until the transfer ends, so the
		// IntentService does not finish and run onDestroy mid-download.
		Thread downloadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				download(intent);
			}
		});
		downloadThread.start();
		try {
			downloadThread.join();
		} catch (InterruptedException e) {
			// Only the interrupt flag is restored; the download thread itself keeps running.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Both paths are canonicalized, which resolves ".." and symbolic links, and the target must
	 * lie strictly below the directory plus a separator. For dir /x/dl, "a.apk" gives /x/dl/a.apk
	 * (true) and "../a.apk" gives /x/a.apk (false). A name that resolves to the directory itself
	 * fails the separator check. Null inputs or an IOException return false.
	 */
	private static boolean isInsideDir(String dirPath, String name) {
		if (dirPath == null || name == null) {
			return false;
		}
		try {
			File dir = new File(dirPath).getCanonicalFile();
			File target = new File(dir, name).getCanonicalFile();
			return target.getPath().startsWith(dir.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void initNotification(final Intent intent) {
		Log.i(TAG, "initNotification");
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// When the extras are absent, each id falls back to its own getNotificationId call.
		notifyId = intent.getIntExtra("notifyId",
				PrivetixApplication.getNotificationId());

		requestCode = intent.getIntExtra("requestCode",
				PrivetixApplication.getNotificationId());

		flags = Notification.FLAG_ONGOING_EVENT;

		CharSequence tickerText = getResources().getString(
				R.string.start_download);
		long when = System.currentTimeMillis();

		mNotification = new Notification(icon, tickerText, when);
		mNotification.flags = flags;

		// This layout only gets its icon, text and bar values once handler processes the first
		// progress message.
		mNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification);
		mNotification.contentIntent = PendingIntent.getActivity(this,
				requestCode, new Intent(), 0);

		mNotificationManager.notify(notifyId, mNotification);
	}

	boolean noLengthGot = false;
	String fileName, filePath, fileUurl;

	/**
	 * Connects to the URL and reads the content length, which is -1 when the server omits it. It
	 * then reuses or deletes any existing file and streams the body into filePath/fileName in
	 * 64-byte chunks while updating rate.
	 */
	private void download(Intent intent) {
		Log.i(TAG, "download");
		File file = null;
		InputStream input = null;
		OutputStream output = null;
		try {
			Log.i(TAG, "fileUurl == " + fileUurl);
			URL url = new URL(fileUurl);
			URLConnection connection = url.openConnection();
			connection.setReadTimeout(1000 * 15);
			connection.setRequestProperty("connection", "close");
			connection.connect();
			lenghtOfFile = connection.getContentLength();

			Logger.d(TAG, "lenghtOfFile == " + lenghtOfFile);
			// A negative length switches progress to fakeProgress and completion to the message
			// sent after the loop.
			noLengthGot = lenghtOfFile < 0;

			final File f = new File(filePath + File.separator + fileName);
			if (f.exists()) {
				// 未下载完成的文件，删除
				if (!noLengthGot && f.length() < lenghtOfFile) {
					f.delete();
				} else {
					long lastModifiedime = f.lastModified();
					long dt = System.currentTimeMillis() - lastModifiedime;
					Logger.d(TAG, "dt == " + dt);
					// 两小时内下载过的文件直接打开
					if (dt > 0 && dt < 2 * 60 * 60 * 1000L) {
						PrivetixApplication.downloadingFiles.remove(fileUurl);

						Intent it = FileUtils.getOpenFileIntent(filePath
								+ File.separator + fileName);
						startActivity(it);

						//取消之前显示的notification
						if (mNotificationManager != null) {
							mNotificationManager.cancel(notifyId);
						}
						return;
					} else {
						f.delete();
					}
				}
			}

			File dir = new File(filePath);
			dir.mkdirs();
			file = new File(filePath, fileName);
			input = new BufferedInputStream(connection.getInputStream());
			output = new FileOutputStream(file);

			byte data[] = new byte[64];
			int count = 0;
			long total = 0;
			while ((count = input.read(data)) != -1) {

				// When cancelled, the chunk just read is dropped and the file stays partial.
				// onDestroy removes it only when the length was known and the file is short.
				if (cancelled) {
					break;
				}

				output.write(data, 0, count);

				if (shouldShowNotification) {
					if (noLengthGot) {
						fakeProgress();
					} else {
						total += count;
						Message msg = handler.obtainMessage();
						msg.what = 1;
						// Integer percentage: 1500 of 6000 bytes gives 25. A message is sent only
						// when this value differs from rate. Reaching 100 here is what fires
						// handler's completion branch for a known length.
						int tmp = (int) ((total * 100) / lenghtOfFile);
						if (rate != tmp) {
							rate = tmp;
							handler.sendMessage(msg);
						}
					}
				}
			}

			output.flush();
			output.close();
			input.close();

			PrivetixApplication.downloadingFiles.remove(fileUurl);

			if (cancelled) {
				PrivetixApplication.downloadingFiles.remove(fileUurl);
				return;
			}

			// With a known length, completion was already signalled from the loop; this branch
			// supplies it for unknown-length downloads.
			if (noLengthGot) {
				
				Logger.e(TAG, "------------ finished ----------------");
				if (shouldShowNotification) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					rate = 100;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			// Any failure, such as a malformed URL or 15 seconds without data, unregisters the URL
			// and closes the streams. It then deletes the partly written file, clears the
			// notification and posts a toast on handler's thread.
			Logger.e(TAG, "e == " + e);
			PrivetixApplication.downloadingFiles.remove(fileUurl);
			e.printStackTrace();
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignored) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException ignored) {
				}
			}
			if (file != null) {
				file.delete();
			}

			if (mNotificationManager != null) {
				mNotificationManager.cancel(notifyId);
			}
			
			handler.post(new ToastRunnable("下载失败"));
		}
	}

	/**
	 * download runs on a plain thread, so the toast is posted through handler and shown with the
	 * application context.
	 */
	private class ToastRunnable implements Runnable {
		String mText;

		public ToastRunnable(String text) {
			mText = text;
		}

		@Override
		public void run() {
			Toast.makeText(getApplicationContext(), mText,
					Toast.LENGTH_SHORT).show();
		}
	}
	int lenghtOfFile;
	/**
	 * Lets fakeProgress send its single 99% update only once per service instance.
	 */
	boolean flag = true;

	/**
	 * With no known length there is no real percentage, so the bar jumps once to 99 and stays
	 * there until the after-loop message sets 100.
	 */
	private void fakeProgress() {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		if (flag) {
			flag = false;
			this.rate = 99;
			handler.sendMessage(msg);
		}
	}

	int rate = 0;
	/**
	 * Messages carry no data, so case 1 reads the shared rate field when handled, not when sent.
	 * What is shown can therefore be newer than the value that triggered the message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Logger.i(TAG, "handleMessage: rate == " + rate);
			switch (msg.what) {
			case 0:
				mNotificationManager.cancel(notifyId);
				break;
			case 1: {
				// Below 100, it refreshes the icon, text, percent and bar of the custom view and
				// re-posts it under the same notification id.
				if (rate < 100) {
					RemoteViews contentView = mNotification.contentView;
					contentView.setImageViewResource(R.id.iv_iv, icon);
					contentView.setTextViewText(R.id.tv_text, "正在下载"
							+ fileName);
					contentView.setTextViewText(R.id.tv_rate, rate + "%");
					contentView.setProgressBar(R.id.progress, 100, rate, false);
					mNotificationManager.notify(notifyId, mNotification);
				} else {
					Logger.e(TAG, "rate == " + rate);
					PrivetixApplication.downloadingFiles.remove(fileUurl);
					// At 100, the ongoing layout is replaced by a standard auto-cancel
					// notification whose tap opens the file. The install is then started directly
					// and that notification is cancelled right away.
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotification.contentView = null;

					Logger.d(TAG, "filePath + File.separator + fileName == "
							+ filePath + File.separator + fileName);

					Intent it = FileUtils.getOpenFileIntent(filePath
							+ File.separator + fileName);
					PendingIntent contentIntent = PendingIntent.getActivity(
							DownloadFileService.this, 0, it,
							0);
					mNotification.setLatestEventInfo(DownloadFileService.this, "下载完成",
							fileName + "已下载完毕", contentIntent);

					mNotificationManager.notify(notifyId, mNotification);

					startInstall(DownloadFileService.this, filePath, fileName);
					mNotificationManager.cancel(notifyId);

				}
			}
			}
		}
	};

	/**
	 * The View argument is not read; only the flag polled by download's loop changes.
	 */
	public void cancel(View view) {
		cancelled = true;
	}

	public void startInstall(Context context, String filePath, String fileName) {
		Intent intent = FileUtils.getOpenFileIntent(filePath + File.separator
				+ fileName);

		context.startActivity(intent);
	}

	private int getIcon() {

		// appid is parsed as a decimal integer, and a non-numeric value throws
		// NumberFormatException. Ids 16, 1 and 5 select their own drawables, while 4 and any other
		// id use the default logo.
		int id = Integer.valueOf(PrivetixApplication.appid);
		switch (id) {
		case 16:
			return R.drawable.logo_for_notification_mc;
		case 1:
			return R.drawable.logo_for_notification_dnf;
		case 4:
			return R.drawable.logo_for_notification;
		case 5:
			return R.drawable.logo_for_notification_lol;
		default:
			return R.drawable.logo_for_notification;
		}
	}

	/**
	 * Uses the name, path and length left by the last handled intent. When the length was unknown,
	 * the file is kept whatever its size.
	 */
	@Override
	public void onDestroy() {
		// 删除下载不完整的文件
		File f = new File(filePath + File.separator + fileName);
		if (f.exists()) // 判断文件是否存在
		{
			if (!noLengthGot) // 服务器给出了返回的文件大小
			{
				if (f.length() < lenghtOfFile) {
					// 把下载的不完整的文件删除
					f.delete();
				}
			}
		}
		super.onDestroy();
	}
}
