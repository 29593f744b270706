/*
 * Runnable that fetches a JSON array of video items from a URL with a blocking GET, builds a
 * VideoInfo from the first element and asks the application to show a push notification that opens
 * a video detail activity. The SDK level decides which activity class is used, and only the API 14
 * and above branch sets the new-task flag. Because run() blocks on network I/O, it belongs on a
 * background thread. The context, source name, source tag, position and push message are kept only
 * to be passed through to showPushNotification.
 */
package com.privetix.android.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.privetix.android.activity.VideoDetailActivity;
import com.privetix.android.activity.VideoDetailActivity2;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.Logger;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

class VideoDetailLauncher implements Runnable {
	final String url;
	final Context context;
	final PrivetixApplication application;
	final String sourceName;
	final String sourceTag;
	final int position;
	final com.umeng.message.entity.UMessage pushMessage;

	VideoDetailLauncher(final PrivetixApplication privetixApplication, final String url, final Context context,
			final String sourceName, final String sourceTag, final int position, final com.umeng.message.entity.UMessage message) {
		this.application = privetixApplication;
		this.url = url;
		this.context = context;
		this.sourceName = sourceName;
		this.sourceTag = sourceTag;
		this.position = position;
		this.pushMessage = message;
	}

	@Override
	public void run() {
		org.apache.commons.httpclient.HttpClient privetixClient = new org.apache.commons.httpclient.HttpClient();
		org.apache.commons.httpclient.HttpMethod getMethod = new org.apache.commons.httpclient.methods.GetMethod(url);

		try {
			// Execute the method.
			privetixClient.executeMethod(getMethod);

			// Any status other than 200 ends the run silently, with no notification.
			if (getMethod.getStatusCode() == 200) {
				String videoItemsResponse = getMethod.getResponseBodyAsString();
				JSONArray objects = new JSONArray(videoItemsResponse);
				VideoInfo videoInfo = null;

				// An empty array produces no notification, and elements after the first are
				// ignored.
				if (objects.length() > 0) {
					videoInfo = new VideoInfo(objects.getJSONObject(0));

					// API 14 及以上使用VideoDetailActivity，否则使用VideoDetailActivity2。
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						Intent detailIntent = new Intent(application.getApplicationContext(), VideoDetailActivity.class);
						detailIntent.putExtra("VideoInfo", videoInfo);
						detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						application.showPushNotification(context, detailIntent, VideoDetailActivity.class, sourceName,
								sourceTag, position, pushMessage);

					} else {
						Intent detailIntent = new Intent(application.getApplicationContext(), VideoDetailActivity2.class);
						detailIntent.putExtra("VideoInfo", videoInfo);

						application.showPushNotification(context, detailIntent, VideoDetailActivity2.class, sourceName,
								sourceTag, position, pushMessage);
					}
				}
			}
		} catch (org.apache.commons.httpclient.HttpException e) {
			Logger.info("PrivetixApplication", "HttpException");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.info("PrivetixApplication", "IOException");
			e.printStackTrace();
		} catch (JSONException e) {
			Logger.info("PrivetixApplication", "JSONException");
			e.printStackTrace();
		} finally {
			// Runs on every path, including each caught exception, so the connection is always
			// handed back to the client.
			getMethod.releaseConnection();
		}
	}
}
