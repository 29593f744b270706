package com.privetix.android.Listener;

import android.util.Log;

import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.wanpu.AppListener;

/**
 * Forwards banner, config and offer-wall events to the base listener after logging; a banner close
 * also bumps the shared close count.
 */
public class AdListener extends AppListener {
	
	String TAG = "AdListener";
	
	/**
	 * 当用户关闭广告条时,执行此回调
	 */
	@Override
	public void onBannerClose(){
		
		AdControler.getInstance().privetixAdClosedTimes++;
		Log.e(TAG, "AdControler.getInstance().privetixAdClosedTimes == " + AdControler.getInstance().privetixAdClosedTimes);
		super.onBannerClose();
	}
	
	@Override
	public void onGetConfig (String config){
		Log.e(TAG,"onGetConfig");
		super.onGetConfig(config);
	}
	
	
	@Override
	public void onOffersClose() {
		Log.e(TAG, "onOffersClose-------------------------");
		super.onOffersClose();
	}

};
