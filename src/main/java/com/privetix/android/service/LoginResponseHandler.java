/*
 * Handles the reply to an account login on the request's own thread. When the JSON body has code
 * 0, it syncs cookies to the WebView, stores the user and VIP level in PrivetixApplication, starts
 * the extra-info request and saves the credentials. Any other code, a body that is not JSON, or a
 * transport failure is only logged, and an empty body does nothing at all.
 */
package com.privetix.android.service;

import android.text.TextUtils;
import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.UserInfo;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * username and password are kept only so that a successful login can store them through
	 * recordAccountToSharePre.
	 */
	final String username;

	final String password;
	final LoginService loginService;

	LoginResponseHandler(LoginService service, String username, String password) {
		loginService = service;
		this.username = username;
		this.password = password;
		// LoginService's looper quits when onHandleIntent returns, so the reply is handled on the
		// request's own thread.
		setUseSynchronousMode(true);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		Log.e(loginService.TAG, "content == " + content);
		super.onSuccess(statusCode, headers, content);
		Log.d(loginService.TAG, "content == " + content);
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject obj = new JSONObject(content);
				// A missing or null code becomes -1 and falls into the failure branch. For
				// example, {"code":0,...} succeeds, while {"code":25} is logged as a failed login.
				int code = obj.isNull("code") ? -1 : obj.getInt("code");
				if (code == 0) {
					loginService.syncCookiesToWebview(loginService, "videoportal.example");
					PrivetixApplication.loginUserInfo = new UserInfo(obj.getJSONObject("user"));
					// vipLevel is assigned before requestUserExtraInfo because that request is
					// passed the new level, together with the nickname and bid of the user just
					// parsed.
					PrivetixApplication.vipLevel = loginService.getVipLevel(loginService);
					loginService.requestUserExtraInfo(loginService, PrivetixApplication.loginUserInfo.nickname, PrivetixApplication.loginUserInfo.bid, PrivetixApplication.vipLevel);
					PrivetixApplication.setAutoLoginDisabled(true);
					PrivetixApplication.isQQLogin = false;
					loginService.recordAccountToSharePre(loginService, username, password);
				} else if (code == 25) {
					Log.e(loginService.TAG, "login failed");
				} else {
					Log.e(loginService.TAG, "login failed");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(loginService.TAG, "login failed");
			}
		}
	}

	@Override
	public void onFailure(Throwable e, String responseBody) {
		super.onFailure(e, responseBody);
		Log.e(loginService.TAG, "login failed");
	}
}
