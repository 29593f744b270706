// Stands in for the Umeng push SDK's UmengMessageHandler.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

/**
 * A custom message goes to dealWithCustomMessage; any other message, and a custom one that
 * dealWithCustomMessage hands back to handleMessage, is shown as the notification that
 * getNotification builds.
 */
public class UmengMessageHandler {

	private UMessage dealing;

	public void handleMessage(Context context, UMessage msg) {
		if ("custom".equals(msg.display_type) && msg != dealing) {
			dealing = msg;
			try {
				dealWithCustomMessage(context, msg);
			} finally {
				dealing = null;
			}
		} else {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify((int) System.currentTimeMillis(), getNotification(context, msg));
		}
	}

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public Notification getNotification(Context context, UMessage msg) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(getSmallIconId(context, msg));
		builder.setLargeIcon(getLargeIcon(context, msg));
		builder.setContentTitle(msg.title);
		builder.setContentText(msg.text);
		builder.setTicker(msg.title);
		builder.setAutoCancel(true);
		return builder.getNotification();
	}

	public Bitmap getLargeIcon(Context context, UMessage msg) {
		return BitmapFactory.decodeResource(context.getResources(), getSmallIconId(context, msg));
	}

	public int getSmallIconId(Context context, UMessage msg) {
		return context.getApplicationInfo().icon;
	}
}
