package com.privetix.android.Listener;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.privetix.android.base.PrivetixApplication;

/**
 * Counts a click on a hidden or empty banner container as the banner having been closed.
 */
public class BannerAdClickListener implements View.OnClickListener {

	Activity mActivity = null;
	LinearLayout mLinearLayout = null;
	
	public BannerAdClickListener(Activity activity,LinearLayout linearLayout){
		mActivity = activity;
		mLinearLayout = linearLayout;
	}
	
	@Override
	public void onClick(View v) {
		Log.e("spy", "BannerAdClickListener");
		int visibility = mLinearLayout.getVisibility();
		
		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			PrivetixApplication.adClosedTimes += 1;
			int t = PrivetixApplication.adClosedTimes;
		}
		
		// An empty container adds one more, so a click on a container that is both hidden and
		// empty adds two.
		int count = mLinearLayout.getChildCount();
		if (count <= 0) {
			PrivetixApplication.adClosedTimes += 1;
			int t = PrivetixApplication.adClosedTimes;
		}

	}

}
