/*
 * Fragment base that reports Umeng page start and end events from onResume and onPause. It also
 * offers string read and write helpers backed by the app's default-named SharedPreferences file.
 */
package com.privetix.android.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragment;

public class TrackedFragment extends SherlockFragment {

	/**
	 * When false, or when onlyCountActivity is set, no page events are sent.
	 */
	protected boolean pageTrackEnabled = true;
	protected String pageName = "";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only page events are sent here, never session resume or pause; the hosting activity
		// reports those. An empty pageName falls back to the class's simple name.
		if (!PrivetixApplication.onlyCountActivity && pageTrackEnabled) {
			if (TextUtils.isEmpty(pageName)) {
				com.umeng.analytics.MobclickAgent.onPageStart(getClass().getSimpleName());
			} else {
				com.umeng.analytics.MobclickAgent.onPageStart(pageName);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (!PrivetixApplication.onlyCountActivity && pageTrackEnabled) {
			if (TextUtils.isEmpty(pageName)) {
				com.umeng.analytics.MobclickAgent.onPageEnd(getClass().getSimpleName());
			} else {
				com.umeng.analytics.MobclickAgent.onPageEnd(pageName);
			}
		}
	}

	public String getPreference(final Context paramContext, final String key) {
		// Reads from the preferences file named after the package; it returns null when the key
		// has never been stored.
		return paramContext.getSharedPreferences(paramContext.getPackageName(), Context.MODE_PRIVATE).getString(key, null);
	}

	public void putPreference(final Context paramContext, final String key, final String value) {
		// commit() writes to disk synchronously and blocks the calling thread until the write
		// finishes.
		paramContext.getSharedPreferences(paramContext.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
