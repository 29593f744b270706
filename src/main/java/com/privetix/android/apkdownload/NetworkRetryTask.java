/*
 * Runs every ten seconds on a Timer after a download fails. Once the network is up, it clears the
 * app-wide download maps, has ApkDownloadDao restore tasks, and cancels the timer. After 30 runs,
 * about five minutes, it gives up.
 */
package com.privetix.android.apkdownload;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

class NetworkRetryTask extends TimerTask{
	final DownloadTask task;
	final Timer timer;
	int runCount = 0;
	NetworkRetryTask(DownloadTask task,Timer timer){
		this.task = task;
		this.timer = timer;
	}
	@Override
	public void run() {
		runCount++;
		if(NetworkUtil.isNetworkAvailable(task.context))
		{
			PrivetixApplication.downloadTasks.clear();
			PrivetixApplication.downloadRecords.clear();
			ApkDownloadDao.getInstance(task.context).restoreTasks();
			timer.cancel();
		}
		if(runCount == 30){
			timer.cancel();
		}
	}
}
