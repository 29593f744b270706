package com.privetix.android.service;

import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.UserExtraInfo;
import com.privetix.android.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class RequestUserExtraInfoHandler extends com.c.a.a.e {

	final RequestUserExtraInfoService2 requestService;

	RequestUserExtraInfoHandler(RequestUserExtraInfoService2 service) {
		requestService = service;
	}

	@Override
	public void a(int statusCode, Header[] headers, String content) {
		super.a(statusCode, headers, content);
		Logger.debug(requestService.tag, content);
		try {
			JSONObject obj = new JSONObject(content);

			if (obj.optInt("code") == 0) {
				PrivetixApplication.userExtraInfo = new UserExtraInfo(obj.optJSONObject("data"));
			} else {
				PrivetixApplication.userExtraInfo = new UserExtraInfo(new JSONObject());
			}

			PrivetixApplication.setAutoLoginDisabled(true);
			PrivetixApplication.isFirstLaunch = true;

			Log.d("spy", "ffffffffffffffffffffffffff");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void a(Throwable e, String responseBody) {
		super.a(e, responseBody);
	}

}
