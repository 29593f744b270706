/*
 * Reports a tap on the loaded ad image to AdControler for the video detail page, then ends the ad
 * through the adapter with the owner's holder, handler and runnable.
 */
package com.privetix.android.adapter2;

import android.view.View;

import com.privetix.android.tools.thirdParty.AdControler;

/**
 * 广告点击监听器
 */
class AdClickListener implements View.OnClickListener {

	final AdLoadCallback owner;

	AdClickListener(AdLoadCallback owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		AdControler.getInstance().onAdClick(owner.adapter.activity, owner.adapter.adInfo, "VideoDetailPage");
		owner.adapter.finishAdvertisement(owner.holder, owner.handler, owner.runnable);
	}
}
