/*
 * Logs the user out on click: it clears cookies, resets two PrivetixApplication flags, then blanks
 * the stored login in the package-named preferences, the same file the splash screen writes
 * versionCode to.
 */
package com.privetix.android.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.CookieUtils;

public class ExitLoginListener implements View.OnClickListener {
	final String tag = "ExitLoginListener";
	Context context = null;

	public ExitLoginListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		CookieUtils.clearCookies(context);
		PrivetixApplication.setAutoLoginDisabled(false);
		PrivetixApplication.isFirstLaunch = false;
		clearAccountInSharedPrefs(context);
	}

	protected void clearAccountInSharedPrefs(Context context) {
		Log.e(tag, "clearAccountInSharePre");
		SharedPreferences sp = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_logined_last_time", false);
		// Account and password become empty strings and the last login time becomes 0; commit
		// applies all four values before the method returns.
		editor.putString("login_account", "")
				.putString("login_password", "")
				.putLong("last_login_time", 0L).commit();
	}
}
