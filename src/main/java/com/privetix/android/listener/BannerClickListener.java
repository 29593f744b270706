/*
 * Counts banner clicks that land while the ad container is hidden or empty, adding them to the
 * shared static PrivetixApplication.adClosedTimes.
 */
package com.privetix.android.listener;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.privetix.android.base.PrivetixApplication;

public class BannerClickListener implements View.OnClickListener {
	Activity activity = null;
	LinearLayout container = null;

	public BannerClickListener(Activity ac, LinearLayout container) {
		this.activity = ac;
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		Log.e("spy", "BannerAdClickListener");
		// The two checks are independent, so a click on a hidden container with no children adds
		// 2, and a visible container with children adds nothing.
		int containerVisibility = container.getVisibility();
		if (containerVisibility == View.INVISIBLE
				|| containerVisibility == View.GONE) {
			PrivetixApplication.adClosedTimes += 1;
			if (PrivetixApplication.adClosedTimes >= 3) {
			}
		}

		if (container.getChildCount() <= 0) {
			PrivetixApplication.adClosedTimes += 1;
			if (PrivetixApplication.adClosedTimes >= 3) {
			}
		}
	}

}
