/*
 * Keeps the older helper names working by forwarding to ScreenUtil, NetworkUtil and FileUtils, and
 * turns game-page JSON arrays into entity lists. The three list readers work the same way. A null
 * array gives null. Each element is cast to JSONObject and passed to the entity constructor. A
 * JSONException discards the partly filled list and returns null, so callers must treat null as
 * either missing or malformed input.
 */
package com.privetix.android.tools;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.Information;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.NetworkUtil;
import com.privetix.android.util.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Old-generation names of the helpers in util.ScreenUtil and util.NetworkUtil, plus the JSON list
 * readers of the game page.
 */
public class CommonUtils {

	public static void measureScreen(Activity activity) {
		ScreenUtil.init(activity);
	}

	public static int getScreenWidthInPix(Activity activity) {
		return ScreenUtil.getScreenWidth(activity);
	}

	public static int getScreenHeightInPix(Activity activity) {
		// Unlike the other screen helpers, this one reads the display metrics directly. The result
		// is in pixels for the current orientation.
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static ViewGroup.LayoutParams getDialogParams() {
		return ScreenUtil.getDialogLayoutParams();
	}

	public static void showLoadingImage(ImageView imageView, boolean show) {
		ScreenUtil.setLoadingAnimation(imageView, show);
	}

	public static String getTimeStamp() {
		return ScreenUtil.getTimestamp();
	}

	public static String httpGet(String url) {
		return ScreenUtil.getContent(url);
	}

	public static boolean isNetAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		return ScreenUtil.isAppInstalled(context, packageName);
	}

	public static void startApp(Context context, String packageName) {
		ScreenUtil.launchApp(context, packageName);
	}

	public static String streamToString(InputStream is) {
		return FileUtils.streamToString(is);
	}

	/**
	 * True for a non-empty string of decimal digits.
	 */
	public static boolean isNumerber(String str) {
		// matches needs the whole string to be digits: "42" is true, while "", "-1" and "1.5" are
		// false. A null input gives false instead of throwing.
		return str != null && str.matches("[0-9]+");
	}

	public static ArrayList<Information> getInfomationListFromJson(JSONArray jArray) {
		if (jArray == null) {
			return null;
		}
		// The capacity is set to the array length, because every element becomes one entry.
		ArrayList<Information> list = new ArrayList<Information>(jArray.length());
		try {
			for (int i = 0; i < jArray.length(); i++) {
				// An element that is not an object fails the cast with ClassCastException. That is
				// not a JSONException, so the catch below does not handle it.
				list.add(new Information((JSONObject) jArray.get(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	public static ArrayList<FocusInfo> getFocusListFromJson(JSONArray jArray) {
		if (jArray == null) {
			return null;
		}
		ArrayList<FocusInfo> list = new ArrayList<FocusInfo>(jArray.length());
		try {
			for (int i = 0; i < jArray.length(); i++) {
				list.add(new FocusInfo((JSONObject) jArray.get(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	public static ArrayList<VideoInfo> getVideoListFromJson(JSONArray jArray) {
		if (jArray == null) {
			return null;
		}
		ArrayList<VideoInfo> list = new ArrayList<VideoInfo>(jArray.length());
		try {
			for (int i = 0; i < jArray.length(); i++) {
				list.add(new VideoInfo((JSONObject) jArray.get(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
}
