/*
 * Performs a GET on the intent's "url" extra. When the body is non-empty, it broadcasts the body
 * in the "httpGetContent" extra under the incoming intent's action. An empty URL or empty response
 * sends nothing.
 */
package com.privetix.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.privetix.android.tools.CommonUtils;

public class HttpGetService extends IntentService {

	final String TAG = "HttpGetService";

	public HttpGetService() {
		super("HttpGetService");
	}

	public HttpGetService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			String httpGetContent = CommonUtils.httpGet(url);
			if (!TextUtils.isEmpty(httpGetContent)) {
				String action = intent.getAction();
				broadCastContent(httpGetContent, action);
			}
		}

	}

	private void broadCastContent(String httpGetContent, String action) {
		// Reusing the caller's action lets whichever receiver registered for it pick up the
		// result.
		Intent intent = new Intent(action);
		intent.putExtra("httpGetContent", httpGetContent);
		this.sendBroadcast(intent);
	}
}
