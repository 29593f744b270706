// Stands in for the wanpu offer wall SDK's AppConnect; it earns nothing by itself, so the balance is 0 unless setPoints gives one.
package com.privetix.wanpu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

public class AppConnect {

	private static AppConnect instance;
	private static int points;

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	/** For a test: the points the wall holds for this user. */
	public static void setPoints(int newPoints) {
		points = newPoints;
	}

	/** Takes the points from the balance when it holds enough and tells the notifier the new balance. */
	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > points) {
			notifier.getUpdatePointsFailed("not enough points");
			return;
		}
		points -= amount;
		notifier.getUpdatePoints("points", points);
	}

	/** Without the ad service there is no popup ad to prepare. */
	public void initPopAd(Activity activity) {
	}

	/** Without the ad service there is no banner, so the layout stays empty. */
	public void showBannerAd(Activity activity, LinearLayout layout) {
	}

	/** Without the ad service there is no popup ad, so no dialog appears. */
	public void showPopAd(Activity activity) {
	}

	/** The wall cannot open without its service, so the listener hears at once that it closed. */
	public void showOffers(Context context, AppListener listener) {
		listener.onOffersClose();
	}

	/** No popup ad has been shown, so there is no dialog. */
	public Dialog getPopAdDialog() {
		return null;
	}

	public void close() {
		instance = null;
	}
}
