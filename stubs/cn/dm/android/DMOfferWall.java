// Stands in for the Domob offer wall SDK's DMOfferWall; it earns nothing by itself, so the balance is 0 unless setPoints gives one.
package cn.dm.android;

import android.app.Activity;
import android.widget.Toast;

import cn.dm.android.listener.CheckPointListener;
import cn.dm.android.storage.Prefs;

public class DMOfferWall {

	private static DMOfferWall instance;
	private static int points;
	private static int consumed;

	public static DMOfferWall getInstance(Activity activity) {
		if (instance == null) {
			instance = new DMOfferWall();
		}
		return instance;
	}

	public static void init(Activity activity, String publisherId) {
		Prefs.of(activity).putString("publisher_id", publisherId);
	}

	/** For a test: the points the wall holds for this user. */
	public static void setPoints(int newPoints) {
		points = newPoints;
	}

	public void showOfferWall(Activity activity) {
		Toast.makeText(activity, "offer wall unavailable", Toast.LENGTH_SHORT).show();
	}

	/** Reports the balance and the points spent so far, spending none. */
	public void checkPoints(CheckPointListener listener) {
		listener.onResponse(points, consumed);
	}

	/** Spends the points when the balance holds enough, then reports the balance. */
	public void consumePoints(int amount, CheckPointListener listener) {
		if (amount > points) {
			listener.onError("not enough points");
			return;
		}
		points -= amount;
		consumed += amount;
		listener.onResponse(points, consumed);
	}
}
