package com.privetix.android.Listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.tools.CookieSyncUtils;

public class ExitLoginListener implements View.OnClickListener{
	final String TAG = "ExitLoginListener";
	Context mContext = null;
	
	public ExitLoginListener(Context context){
		mContext = context;
	}
	
	@Override
	public void onClick(View v) {
		
		// Cookies are cleared first, then the in-memory login flags reset, then the stored account
		// wiped.
		CookieSyncUtils.clearWebViewCookies(mContext);
		
		PrivetixApplication.setLogined(false);
		PrivetixApplication.isQQLogin = false;
		//清除SharePre存储的数据
		clearAccountInSharePre(mContext);
	}
	
	protected void clearAccountInSharePre(Context context){
		Log.e(TAG, "clearAccountInSharePre");
		// Values are overwritten with false, empty strings and zero rather than removed, and
		// commit writes them synchronously.
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putBoolean("is_logined_last_time", false);
		editor.putString("login_account", "")
			.putString("login_password", "")
			.putLong("last_login_time", 0)
			.commit();
	}

}
