/*
 * Runs on the worker thread that WallDataService starts. It downloads the config URL held by
 * PrivetixApplication and passes the raw response to parseConfig, which ignores a null response.
 */
package com.privetix.android.service;

import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.ScreenUtil;

class WallConfigRunnable implements Runnable {

	final WallDataService wallService;

	WallConfigRunnable(WallDataService service) {
		wallService = service;
	}

	@Override
	public void run() {
		String currentStateUrl = PrivetixApplication.getInstance().getConfigUrl();
		Log.i(wallService.tag, "configUrl == " + currentStateUrl);
		String response = ScreenUtil.getContent(currentStateUrl);
		wallService.parseConfig(response);
	}
}
