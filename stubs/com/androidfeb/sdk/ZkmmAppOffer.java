// Stands in for the Adwo offer wall SDK's ZkmmAppOffer; without the ad service no wall is ever received.
package com.androidfeb.sdk;

import android.content.Context;

public class ZkmmAppOffer {

	private static ZkmmAppOffer instance;

	private OfferListener listener;

	public static ZkmmAppOffer getInstance(Context context, String publisherId) {
		if (instance == null) {
			instance = new ZkmmAppOffer();
		}
		return instance;
	}

	public void setOfferListener(OfferListener listener) {
		this.listener = listener;
	}

	/** The wall cannot be loaded here, so the listener hears of the failure. */
	public void showOffer(Context context) {
		if (listener != null) {
			listener.onFailedToReceiveAd();
		}
	}

	public void dismissProgressDialog() {
	}
}
