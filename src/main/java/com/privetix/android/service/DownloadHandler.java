/*
 * Drives the download notification from messages posted to this handler. Message 0 dismisses it.
 * Message 1 either redraws the progress layout from the service's rate or, once rate reaches 100,
 * finishes the download: it shows a completion notification whose tap opens the saved file, calls
 * the service's openFile and then cancels the notification. All state (rate, file name and path,
 * notification and id) is read from the DownloadFileService the handler was built with, so the
 * service must update rate before it posts message 1.
 */
package com.privetix.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.tools.FileUtils;
import com.privetix.android.util.Logger;

import java.io.File;

class DownloadHandler extends Handler {

	final DownloadFileService service;

	DownloadHandler(DownloadFileService service) {
		this.service = service;
	}

	public void handleMessage(Message msg) {
		Logger.debug("DownloadFileService", "handleMessage: rate == " + service.rate);
		switch (msg.what) {
		case 0:
			service.notificationManager.cancel(service.notificationId);
			break;
		case 1:

			// Below 100 the custom RemoteViews layout is refreshed and re-posted under the same
			// id. For example, rate 42 sets the bar to 42 of 100 and the label to "42%".
			if (service.rate < 100) {
				RemoteViews contentView = service.notification.contentView;
				contentView.setImageViewResource(R.id.iv_iv, service.getIconResId());
				contentView.setTextViewText(R.id.tv_text, "正在下载" + service.fileName);
				contentView.setTextViewText(R.id.tv_rate, service.rate + "%");
				contentView.setProgressBar(R.id.progress, 100, service.rate, false);
				service.notificationManager.notify(service.notificationId, service.notification);
			} else {
				Logger.warn("DownloadFileService", "rate == " + service.rate);
				// On completion the download URL is dropped from the application's downloadTasks
				// before the notification is reworked.
				PrivetixApplication.downloadTasks.remove(service.downloadUrl);
				service.notification.flags = Notification.FLAG_AUTO_CANCEL;

				service.notification.contentView = null;
				Logger.info("DownloadFileService", "filePath + File.separator + fileName == " + service.filePath + File.separator + service.fileName);
				// The open-file intent and openFile both use filePath + separator + fileName, so
				// the path logged here is the one that gets opened.
				Intent intent = FileUtils.getOpenFileIntent(service.filePath + File.separator + service.fileName);
				PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent, 0);
				service.notification.setLatestEventInfo(service, "下载完成", service.fileName + "已下载完毕", contentIntent);
				service.notificationManager.notify(service.notificationId, service.notification);
				service.openFile(service, service.filePath, service.fileName);
				service.notificationManager.cancel(service.notificationId);
			}
			break;
		default:
			break;
		}
	}
}
