// Stands in for the wanpu offer wall SDK's AppListener (placed under the app's package).
package com.privetix.wanpu;

public class AppListener {

	public void onGetConfig(String config) {
	}

	public void onOffersClose() {
	}

	public void onBannerClose() {
	}
}
