/*
 * Fills PrivetixApplication.userExtraInfo from the extra-info reply. It uses the data object when
 * code is 0 and an empty object otherwise, then marks the session as an account login rather than
 * a QQ login.
 */
package com.privetix.android.service;

import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.UserExtraInfo;
import com.privetix.android.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class LoginUserInfoHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	final LoginService service;

	LoginUserInfoHandler(LoginService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		super.onSuccess(statusCode, headers, content);
		Logger.debug(service.TAG, content);
		try {
			JSONObject obj = new JSONObject(content);
			// optInt returns 0 when code is absent, so a reply without a code field counts as
			// success. A body that is not JSON skips every assignment, including the login flags.
			if (obj.optInt("code") == 0) {
				PrivetixApplication.userExtraInfo = new UserExtraInfo(obj.optJSONObject("data"));
			} else {
				PrivetixApplication.userExtraInfo = new UserExtraInfo(new JSONObject());
			}
			PrivetixApplication.setAutoLoginDisabled(true);
			// only an account login asks for this
			PrivetixApplication.isQQLogin = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable e, String responseBody) {
		super.onFailure(e, responseBody);
		Log.e(service.TAG, "requestUserExtraInfo failed");
	}

}
