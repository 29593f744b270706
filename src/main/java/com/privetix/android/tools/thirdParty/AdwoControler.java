/*
 * Wraps a single ZkmmAppOffer offer wall. init picks the app key that matches
 * PrivetixApplication.appid and attaches mOfferListener, showOffers saves the context and opens
 * the wall, and dismissProgressDialog closes the SDK's progress dialog. Until init has set
 * appOffer it is null, and the catch blocks in the later calls absorb the resulting exceptions.
 */
package com.privetix.android.tools.thirdParty;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.privetix.android.base.PrivetixApplication;
import com.androidfeb.sdk.OfferListener;
import com.androidfeb.sdk.ZkmmAppOffer;

public class AdwoControler extends BaseThirdAdController{

	final String TAG="AdwoControler";

	private ZkmmAppOffer appOffer;

	public static AdwoControler mAdwoControler = null;
	
	/**
	 * Creates the shared instance on first call, without any locking.
	 */
	public static AdwoControler getInstance() {
		if(null == mAdwoControler)
			mAdwoControler = new AdwoControler();
		return mAdwoControler;
	}
	
	private AdwoControler() {
		
	}
	
	public void init(Activity ac){
		Log.i(TAG,"init");
		
		try {
			
			if("1".equals(PrivetixApplication.appid)){
				appOffer = ZkmmAppOffer.getInstance(ac.getApplicationContext(), 
	                    "YOUR_ADWO_APP_KEY_1");
			}else if("4".equals(PrivetixApplication.appid)){
				appOffer = ZkmmAppOffer.getInstance(ac.getApplicationContext(), 
		                    "YOUR_ADWO_APP_KEY_4");
			}else if("5".equals(PrivetixApplication.appid)){
				appOffer = ZkmmAppOffer.getInstance(ac.getApplicationContext(), 
	                    "YOUR_ADWO_APP_KEY_5");
			}else if("16".equals(PrivetixApplication.appid)){
				appOffer = ZkmmAppOffer.getInstance(ac.getApplicationContext(), 
	                    "YOUR_ADWO_APP_KEY_16");
			}else if("24".equals(PrivetixApplication.appid)){
				appOffer = ZkmmAppOffer.getInstance(ac.getApplicationContext(), 
	                    "YOUR_ADWO_APP_KEY_24");
			}else if("29".equals(PrivetixApplication.appid)){
				appOffer = ZkmmAppOffer.getInstance(ac.getApplicationContext(), 
	                    "YOUR_ADWO_APP_KEY_29");
			}
			
			// If appid matches none of the six branches and appOffer was never set, this throws a
			// NullPointerException; the catch below prints it and no listener is attached.
			appOffer.setOfferListener(mOfferListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private OfferListener mOfferListener = new OfferListener() {

        @Override
        public void onReceiveAd() {
        	Log.i(TAG, "mOfferListener --> onReceiveAd");
        }

        @Override
        public void onFailedToReceiveAd() {
        	Log.e(TAG, "mOfferListener --> onFailedToReceiveAd");
            // Uses the context saved by the latest showOffers call.
            Toast.makeText(currentContext, "加载失败，请一分钟后重试!", Toast.LENGTH_SHORT).show();
        }
    };
    
    /**
     * Only showOffers sets this, and only the failure toast reads it.
     */
    Context currentContext;
	
	public void showOffers(Context context) {
		Log.i(TAG,"showOffers");
		
		currentContext = context;
		
		try {
			appOffer.showOffer(context);
		} catch (Exception e) {
			Log.e(TAG, "e == " + e);
			e.printStackTrace();
		}

	}
	
	public void dismissProgressDialog(){
		Log.i(TAG, "dismissProgressDialog");
		
		try {
			appOffer.dismissProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
