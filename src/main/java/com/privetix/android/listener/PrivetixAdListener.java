/*
 * Extends AppListener to count banner closes in AdControler's privetixAdClosedTimes and to log
 * config and offers-close events; each override calls the AppListener version after its own work.
 */
package com.privetix.android.listener;

import android.util.Log;

import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.wanpu.AppListener;

public class PrivetixAdListener extends AppListener {
	String tag = "AdListener";

	@Override
	public void onBannerClose() {
		AdControler.getInstance().privetixAdClosedTimes += 1;

		Log.e(tag, "AdControler.getInstance().privetixAdClosedTimes == " + AdControler.getInstance().privetixAdClosedTimes);
		super.onBannerClose();
	}

	@Override
	public void onGetConfig(String data) {
		Log.e(tag, "onGetConfig");
		super.onGetConfig(data);
	}

	@Override
	public void onOffersClose() {
		Log.e(tag, "onOffersClose-------------------------");
		super.onOffersClose();
	}

}
