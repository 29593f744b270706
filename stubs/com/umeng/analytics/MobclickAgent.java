// stand-in for the Umeng analytics SDK (its served jar holds Java 7 classes without stack map frames, which the host's JVM refuses)
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Records nothing remotely: each call is written to the log. */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void openActivityDurationTrack(boolean track) {
		Log.d(TAG, "openActivityDurationTrack " + track);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context);
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "onPageEnd " + page);
	}

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "onEvent " + event);
	}

	public static void onEvent(Context context, String event, Map<String, String> values) {
		Log.d(TAG, "onEvent " + event + " " + values);
	}

	public static void onEventValue(Context context, String event, Map<String, String> values, int value) {
		Log.d(TAG, "onEventValue " + event + " " + values + " " + value);
	}

	public static void reportError(Context context, String error) {
		Log.d(TAG, "reportError " + error);
	}
}
