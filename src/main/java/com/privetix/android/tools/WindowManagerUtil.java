/*
 * Gives the screen width in pixels from the held context's display metrics, read again on each
 * call.
 */
package com.privetix.android.tools;

import android.content.Context;

public class WindowManagerUtil {

	private Context mContext;

	public WindowManagerUtil(Context context) {
		mContext = context;
	}

	public int getScreenWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}
}
