/*
 * Base fragment that reports itself as an Umeng page between onResume and onPause, unless the
 * application counts only activities or shouldCount is false. The page name is mPageName or, when
 * that is empty, the class simple name, and onPause applies the same checks so start and end stay
 * paired. It also stores and reads strings in the SharedPreferences file named after the package.
 */
package com.privetix.android.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragment;
import com.umeng.analytics.MobclickAgent;

public class BaseSherlockFragment extends SherlockFragment {

	public BaseSherlockFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected boolean shouldCount = true;
	protected String mPageName = "";

	@Override
	public void onResume() {
		super.onResume();
		if (PrivetixApplication.onlyCountActivity) {
			return;
		}
		
		if (!shouldCount)
			return;
		
		if (TextUtils.isEmpty(mPageName)) {
			MobclickAgent.onPageStart(this.getClass().getSimpleName());
		} else {
			MobclickAgent.onPageStart(mPageName);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (PrivetixApplication.onlyCountActivity) {
			
			return;
		}
		
		if (!shouldCount)
			return;
		
		if(TextUtils.isEmpty(mPageName)){
			MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		}
		else{
			MobclickAgent.onPageEnd(mPageName);
		}
	}

	/**
	 * Returns null when nothing was saved under name; saveFechedData writes with commit, which
	 * blocks until the value is stored.
	 */
	public String getFechedData(Context ct, String name) {
		SharedPreferences sp = ct.getSharedPreferences(ct.getPackageName(), Context.MODE_PRIVATE);
		String oldXml = sp.getString(name, null);
		return oldXml;
	}

	public void saveFechedData(Context ct, String name, String data) {
		SharedPreferences sp = ct.getSharedPreferences(ct.getPackageName(), Context.MODE_PRIVATE);
		sp.edit().putString(name, data).commit();
	}

}
