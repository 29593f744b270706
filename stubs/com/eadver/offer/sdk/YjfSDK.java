// Stands in for the YJF score wall SDK's YjfSDK; it earns nothing by itself, so the score is 0 unless setScore gives one.
package com.eadver.offer.sdk;

import android.content.Context;
import android.util.Log;

import com.eadver.offer.sdk.widget.UpdateScordNotifier;

public class YjfSDK {

	private static YjfSDK instance;
	private static int score;

	private UpdateScordNotifier notifier;
	private String coopInfo;

	public static YjfSDK getInstance(Context context, UpdateScordNotifier notifier) {
		if (instance == null) {
			instance = new YjfSDK();
		}
		if (notifier != null) {
			instance.notifier = notifier;
		}
		return instance;
	}

	/** For a test: the score the wall holds for this user. */
	public static void setScore(int newScore) {
		score = newScore;
	}

	public void setCoopInfo(String coopInfo) {
		this.coopInfo = coopInfo;
	}

	/** Starts the session, after which the current score is reported to the notifier. */
	public void initInstance(String appId, String appKey, String devId, String channel) {
		if (notifier != null) {
			notifier.updateScoreSuccess(0, score, score, "");
		}
	}

	public void recordAppClose() {
		Log.i("YjfSDK", "app close");
	}
}
