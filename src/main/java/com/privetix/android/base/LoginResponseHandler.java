/*
 * Handles the login response. A code of 0 refreshes cookies, stores the logged-in user and VIP
 * level, requests extra user info and records the account and password. Any other code, a parse
 * error or a request failure only logs "login failed".
 */
package com.privetix.android.base;

import android.text.TextUtils;

import com.privetix.android.entity.UserInfo;
import com.privetix.android.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final PrivetixApplication application;
	final String account;
	final String password;

	LoginResponseHandler(final PrivetixApplication privetixApplication, final String account, final String password) {
		application = privetixApplication;
		this.account = account;
		this.password = password;
	}

	@Override
	public void onSuccess(final int stateCode, final Header[] headers, final String responseBody) {
		super.onSuccess(stateCode, headers, responseBody);

		if (!TextUtils.isEmpty(responseBody)) {
			try {
				JSONObject jsonObject = new JSONObject(responseBody);
				// A missing "code" becomes -1, which goes to the failure branch.
				int code = jsonObject.isNull("code") ? -1 : jsonObject.getInt("code");

				if (code == 0) {
					// Cookies are synced before the follow-up request, and loginUserInfo is set
					// before getVipLevel2 and requestUserExtraInfo2 read its userId and nickname.
					application.syncCookies(application, "privetix.com");
					// getJSONObject throws if "user" is absent; the catch then logs a failure, but
					// the cookies have already been synced.
					PrivetixApplication.loginUserInfo = new UserInfo(jsonObject.getJSONObject("user"));
					PrivetixApplication.vipLevel = application.getVipLevel2(application);
					application.requestUserExtraInfo2(application, PrivetixApplication.loginUserInfo.userId, PrivetixApplication.loginUserInfo.nickname,
							PrivetixApplication.vipLevel);
					PrivetixApplication.setAutoLoginDisabled(true);
					PrivetixApplication.isQQLogin = false;
					application.recordLoginAccount(application, account, password);
				} else if (code == 25) {
					Logger.error("PrivetixApplication", "login failed");
				} else {
					Logger.error("PrivetixApplication", "login failed");
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				Logger.error("PrivetixApplication", "login failed");
			}
		}
	}

	@Override
	public void onFailure(final Throwable throwable, final String responseString) {
		super.onFailure(throwable, responseString);
		Logger.error("PrivetixApplication", "login failed");
	}
}
