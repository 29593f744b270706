package com.privetix.android.service;

import android.text.TextUtils;
import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.UserInfo;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseHandler extends com.c.a.a.e {

	final String username;

	final String password;
	final LoginService loginService;

	LoginResponseHandler(LoginService service, String username, String password) {
		loginService = service;
		this.username = username;
		this.password = password;
	}

	@Override
	public void a(int statusCode, Header[] headers, String content) {
		Log.e(loginService.tag, "content == " + content);
		super.a(statusCode, headers, content);
		Log.d(loginService.tag, "content == " + content);
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject obj = new JSONObject(content);
				int code = obj.isNull("code") ? -1 : obj.getInt("code");
				if (code == 0) {
					loginService.saveCookies(loginService, "videoportal.example");
					PrivetixApplication.userInfo = new UserInfo(obj.getJSONObject("user"));
					PrivetixApplication.loginName = loginService.getLoginName(loginService);
					loginService.saveUserInfo(loginService, PrivetixApplication.userInfo.bid, PrivetixApplication.userInfo.nickname, PrivetixApplication.loginName);
					PrivetixApplication.setAutoLoginDisabled(true);
					PrivetixApplication.isFirstLaunch = false;
					loginService.saveAccount(loginService, username, password);
				} else if (code == 25) {
					Log.e(loginService.tag, "login failed");
				} else {
					Log.e(loginService.tag, "login failed");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(loginService.tag, "login failed");
			}
		}
	}

	@Override
	public void a(Throwable e, String responseBody) {
		super.a(e, responseBody);
		Log.e(loginService.tag, "login failed");
	}
}
