/*
 * Wraps the Dianle offer wall (the Aylhdt class) as a lazily created singleton. initOffer
 * registers the app id that matches PrivetixApplication.appid, and setUserId passes the current
 * user to the SDK. showOffers opens the wall and then records an ENTER_CREDITS_WALL event with
 * Umeng. The event is recorded even when opening the wall throws.
 */
package com.privetix.android.ads;

import android.app.Activity;
import android.content.Context;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.DeviceUtil;
import com.shipinzhan.Aylhdt;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DianleOfferController extends OfferWallBase {


	public static DianleOfferController instance = null;
	private DianleOfferController() {
		
	}
	
	public static DianleOfferController getInstance() {
		if (instance == null) {
			instance = new DianleOfferController();
		}
		return instance;
	}
	
	final String tag = "DianleControler";

	/**
	 * Seven appid values are matched; any other value skips SDK initialisation here. Unlike
	 * showOffers, this method does not catch exceptions from these calls.
	 */
	public void initOffer(Activity act) {
		if("1".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(act, "YOUR_DIANLE_APP_ID_1");
		}else if("4".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(act, "YOUR_DIANLE_APP_ID_4");
		}else if("5".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(act, "YOUR_DIANLE_APP_ID_5");
		}else if("16".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(act, "YOUR_DIANLE_APP_ID_16");
		}else if("24".equals(PrivetixApplication.appid)){
            Aylhdt.initGoogleContext(act, "YOUR_DIANLE_APP_ID_24");
        }else if("22".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(act, "YOUR_DIANLE_APP_ID_22");
		}else if("29".equals(PrivetixApplication.appid)){
			Aylhdt.initGoogleContext(act, "YOUR_DIANLE_APP_ID_29");
		}
	}

	public void setUserId(Context act,String userId){
		Aylhdt.setCurrentUserID(act, userId);
	}

	
	public void showOffers(Context act) {
		
		try {
			Aylhdt.showOffers(act);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try {
			HashMap<String, String> s = new HashMap<String, String>();
			s.put("version", DeviceUtil.getVersionName(act)+DeviceUtil.getVersionCode(act));
			s.put("divice_id", DeviceUtil.getDeviceId(act));
			s.put("wall_name", wallName + "");
			// adName stays null until updateFromJson runs, so this sends "null" before that; after
			// a run whose JSON has a null or missing adname, it sends a single space.
			s.put("wall_applier", adName+"");

			MobclickAgent.onEvent(act, "ENTER_CREDITS_WALL", s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
