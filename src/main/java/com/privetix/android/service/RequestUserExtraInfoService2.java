/*
 * Builds the extra-info URL from the intent's bid extra and the app's version name. It then issues
 * a GET whose reply RequestUserExtraInfoHandler processes.
 */
package com.privetix.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.privetix.android.net.HttpClient2;
import com.privetix.android.util.DeviceUtil;

public class RequestUserExtraInfoService2 extends IntentService {
	String tag = "RequestUserExtraInfoService";

	public RequestUserExtraInfoService2() {
		super("RequestUserExtraInfoService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		StringBuilder url = new StringBuilder();

		url.append("http://www.videoportal.example").append("/mobile/apps/").append("home_action")
				.append("-numdata_bid-" + intent.getStringExtra("bid")).append("_appver-a")
				.append(DeviceUtil.getVersionName(this)).append(".html");

		HttpClient2.get(url.toString(), null, new RequestUserExtraInfoHandler(this));

	}
}
