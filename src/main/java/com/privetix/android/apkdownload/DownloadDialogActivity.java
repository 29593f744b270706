/*
 * Shows one dialog whose positive button either restarts a paused download as a new DownloadTask
 * or asks the running task to pause, and whose negative button cancels the download. Tasks are
 * found in PrivetixApplication.downloadRecords, keyed by URL, and the activity finishes as soon as
 * the dialog closes.
 */
package com.privetix.android.apkdownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.privetix.android.base.PrivetixApplication;

import java.io.File;

/**
 * Opened from a download's notification (extra "info"): pause or continue the download, or cancel
 * it and delete what was downloaded.
 */
public class DownloadDialogActivity extends Activity {

	private DownloadInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info = (DownloadInfo) getIntent().getSerializableExtra("info");
		// Read once at creation, so the button label and its action stay fixed while the dialog is
		// open.
		final boolean paused = ApkDownloadDao.getInstance(this).isPaused(info.getName());

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(info.getName())
				.setPositiveButton(paused ? "继续下载" : "暂停下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (paused) {
							// Only this dialog's download restarts, the way resumePausedTasks restarts each paused one.
							info.setState("APK_DOWNLOAD_PAUSE");
							DownloadTask task = new DownloadTask(getApplicationContext(), info);
							// Registered under the URL so that setTaskStatus and cancelDownload
							// can find it.
							PrivetixApplication.downloadRecords.put(info.getUrl(), task);
							// From API 11 on, execute runs tasks one after another, so the thread
							// pool lets this download run alongside others.
							if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 11) {
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
							} else {
								task.execute(info);
							}
						} else {
							setTaskStatus(2);
						}
					}
				})
				.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelDownload();
					}
				})
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * 2: pause, 3: stop. The running task reads it between two blocks.
	 */
	private void setTaskStatus(int status) {
		DownloadTask task = PrivetixApplication.downloadRecords.get(info.getUrl());
		// Without a registered task nothing changes.
		if (task != null) {
			task.status = status;
		}
	}

	private void cancelDownload() {
		// The running task is told to stop before its record, its table row, the partial file and
		// the notification are removed.
		setTaskStatus(3);
		PrivetixApplication.downloadRecords.remove(info.getUrl());
		PrivetixApplication.removeDownloadTask(info.getUrl());
		ApkDownloadDao.getInstance(this).deleteByUrl(info.getUrl());
		new File(PrivetixApplication.DOWNLOAD_DIR + info.getName() + ".apk").delete();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(info.getNotifyId());
	}
}
