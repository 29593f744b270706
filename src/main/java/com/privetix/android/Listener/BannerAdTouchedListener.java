package com.privetix.android.Listener;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.privetix.android.base.PrivetixApplication;

/**
 * 检查广告是否被用户关闭了
 * */
public class BannerAdTouchedListener implements View.OnTouchListener {

	Activity mActivity = null;
	LinearLayout mLinearLayout = null;
	
	public BannerAdTouchedListener(Activity activity,LinearLayout linearLayout){
		mActivity = activity;
		mLinearLayout = linearLayout;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("spy", "BannerAdTouchedListener");
		// A hidden or gone container counts as one close in the shared application counter.
		int visibility = mLinearLayout.getVisibility();
		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			PrivetixApplication.adClosedTimes += 1;
			int t = PrivetixApplication.adClosedTimes;
		}
		
		// An empty container adds a further one, independent of the visibility check above.
		int count = mLinearLayout.getChildCount();
		if (count <= 0) {
			PrivetixApplication.adClosedTimes += 1;
			int t = PrivetixApplication.adClosedTimes;
		}
		// Returning false leaves the touch unconsumed, so the container still gets its normal
		// click and scroll handling.
		return false;
	}

}
