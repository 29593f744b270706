/*
 * Fetches app-init JSON over HTTP on the IntentService worker thread. If the response has a
 * "config" object, it is wrapped in a PrivetixConfig and stored on the AdControler singleton for
 * other code to read. The URL is built once per service instance from the application's appid.
 */
package com.privetix.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.PrivetixConfig;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.thirdParty.AdControler;

import org.json.JSONException;
import org.json.JSONObject;

public class AllConfigService extends IntentService {
	String TAG = "AllConfigService";

	public AllConfigService() {
		super("WallDataService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e(TAG, "AllConfigService --> onHandleIntent");
		initUrl();
		synchronized (httpGerResultString) {
			httpGerResultString = CommonUtils.httpGet(url);
		}
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		synchronized (httpGerResultString) {
			// "null" is the field's initial value. A response equal to that literal is skipped,
			// and any other response is parsed.
			if (!"null".equals(httpGerResultString)) {
				getContent(httpGerResultString);
			}
		}
	}

	String httpGerResultString = "null";
	Runnable httpGetRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (httpGerResultString) {
				httpGerResultString = CommonUtils.httpGet(url);
			}
		}
	};

	String url = null;

	void initUrl() {

		// Later intents handled by the same instance keep the first URL, even if appid has changed
		// since.
		if (url != null) {
			return;
		}
		url = "http://m.videoapp.example/mobile/apps/appInit_appid-"
				+ PrivetixApplication.appid + ".html";
	}

	/**
	 * The stored config is left unchanged when the content is not valid JSON, lacks "config", or
	 * holds a non-object there. A parse error is only printed.
	 */
	protected void getContent(String content) {
		try {
			JSONObject obj = new JSONObject(content);
			if (!obj.isNull("config")) {
				JSONObject config = obj.optJSONObject("config");
				if (config != null) {
					PrivetixConfig c = new PrivetixConfig(config);
					AdControler.getInstance().mPrivetixConfig = c;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
