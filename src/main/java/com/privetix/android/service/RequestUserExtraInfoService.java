/*
 * Fetches extra user data for the bid passed in the intent's "bid" extra and stores it in
 * PrivetixApplication.userExtraInfo. The request and parsing match
 * LoginService.requestUserExtraInfo, but a parsed reply here marks the session as a QQ login
 * rather than an account login.
 */
package com.privetix.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.UserExtraInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.DeviceManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUserExtraInfoService extends IntentService {
	String TAG = "RequestUserExtraInfoService";

	public RequestUserExtraInfoService() {
		super("RequestUserExtraInfoService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String bid = intent.getStringExtra("bid");
		// A missing "bid" extra is concatenated as the text "null".
		String url = "http://www.videosite.example/mobile/apps/home_action-numdata_bid-" + bid + "_appver-a"
				+ DeviceManager.getVersionName(this) + ".html";

		AsyncNetClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				Logger.i(TAG, content);
				try {
					JSONObject obj = new JSONObject(content);
					// An absent code reads as 0, so it counts as success.
					int code = obj.optInt("code");
					if (code == 0) {
						PrivetixApplication.userExtraInfo = new UserExtraInfo(obj.optJSONObject("data"));
					} else {
						// A non-zero code still replaces any earlier info with an empty object.
						PrivetixApplication.userExtraInfo = new UserExtraInfo(new JSONObject());
					}

					PrivetixApplication.setLogined(true);
					// This is the opposite of the account path, which sets the flag to false.
					PrivetixApplication.isQQLogin = true;
					Log.d("spy", "ffffffffffffffffffffffffff");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
}
