/*
 * Sets up the Aylhdt offer SDK with the app id that matches PrivetixApplication.appid, then passes
 * a user id and the offers screen through to it via one shared instance. If appid is outside the
 * seven branches, initDianle calls nothing.
 */
package com.privetix.android.tools.thirdParty;

import android.app.Activity;
import android.content.Context;

import com.privetix.android.base.PrivetixApplication;
import com.shipinzhan.Aylhdt;

public class DianleControler extends BaseThirdAdController {
	
	final String TAG = "DianleControler";
	
	public static DianleControler mDianleControler = null;
	
	/**
	 * Creates the shared instance on first call, without any locking.
	 */
	public static DianleControler getInstance() {
		if(null == mDianleControler)
			mDianleControler = new DianleControler();
		return mDianleControler;
	}
	
	private DianleControler(){
	}
	
	public void initDianle(Activity ac){
		if("1".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(ac,"YOUR_DIANLE_APP_ID_1");
		}else if("4".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(ac,"YOUR_DIANLE_APP_ID_4");
		}else if("5".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(ac,"YOUR_DIANLE_APP_ID_5");
		}else if("16".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(ac,"YOUR_DIANLE_APP_ID_16");
		}else if("24".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(ac,"YOUR_DIANLE_APP_ID_24");
		}else if("22".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(ac,"YOUR_DIANLE_APP_ID_22");
		}else if("29".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(ac,"YOUR_DIANLE_APP_ID_29");
			
		}
	}
	
	public void setCurrentDianleUserID(Context context, String userID){
		// Passes the user id through unchanged; nothing is checked here.
		Aylhdt.setCurrentUserID(context, userID);
	}
	
	
	public void showDianleOffers(Context context) {
		try{
			// Any SDK exception is printed and then ignored.
			Aylhdt.showOffers(context);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
