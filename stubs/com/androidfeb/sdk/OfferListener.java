// Stands in for the Adwo offer wall SDK's OfferListener.
package com.androidfeb.sdk;

public interface OfferListener {
	void onReceiveAd();

	void onFailedToReceiveAd();
}
