/*
 * Applies the same hidden-or-empty container counting as BannerClickListener to touch events,
 * adding to PrivetixApplication.adClosedTimes.
 */
package com.privetix.android.listener;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.privetix.android.base.PrivetixApplication;

public class BannerTouchListener implements View.OnTouchListener {
	Activity activity = null;
	LinearLayout container = null;

	public BannerTouchListener (Activity ac, LinearLayout container) {
		this.activity = ac;
		this.container = container;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("spy", "BannerAdTouchedListener");
		
		// onTouch runs once per MotionEvent, so one tap (down, then up) on a hidden, empty
		// container adds 4.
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

		// Returning false leaves the touch unconsumed, so the view's own handling still runs.
		return false;
	}

}
