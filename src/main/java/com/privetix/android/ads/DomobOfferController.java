/*
 * Wraps the Domob offer wall (DMOfferWall) as a lazily created singleton. initOffer initialises
 * the SDK with the publisher id that matches PrivetixApplication.appid. showOffers opens the wall
 * and records an ENTER_CREDITS_WALL event with Umeng, and queryPoints asks the SDK for points
 * through a caller-supplied CheckPointListener. Both showOffers and queryPoints fetch the SDK
 * object with DMOfferWall.getInstance(act) on each call rather than keeping it in a field.
 */
package com.privetix.android.ads;

import android.app.Activity;

import cn.dm.android.DMOfferWall;
import cn.dm.android.listener.CheckPointListener;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.DeviceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DomobOfferController extends OfferWallBase {


	public static DomobOfferController instance = null;
	private DomobOfferController() {}
	public static DomobOfferController getInstance() {
		if (instance == null) {
			instance = new DomobOfferController();
		}
		return instance;
	}

	final String tag = "DomobControler";

	public void initOffer(Activity act) {
		// This call runs for every appid, including values that no branch below matches; those
		// values then get no init call.
		DMOfferWall.getInstance(act);

		if("1".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(act);
			DMOfferWall.init(act, "YOUR_DOMOB_PUBLISHER_ID_1");
        }else if("4".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(act);
			DMOfferWall.init(act, "YOUR_DOMOB_PUBLISHER_ID_4");
        }else if("5".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(act);
			DMOfferWall.init(act, "YOUR_DOMOB_PUBLISHER_ID_5");
        }else if("16".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(act);
			DMOfferWall.init(act, "YOUR_DOMOB_PUBLISHER_ID_16");
        }else if("24".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(act);
			DMOfferWall.init(act, "YOUR_DOMOB_PUBLISHER_ID_24");
        }else if("29".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(act);
			DMOfferWall.init(act, "YOUR_DOMOB_PUBLISHER_ID_29");
        }else if("22".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(act);
			DMOfferWall.init(act, "YOUR_DOMOB_PUBLISHER_ID_22");
		}
	}

	/**
	 * Shows the offer wall and reports the visit.
	 * @param act
	 */
	public void showOffers(Activity act) {
		try {

			// Any exception here is logged, and the report below is skipped.
			DMOfferWall adView = DMOfferWall.getInstance(act);
			adView.showOfferWall(act);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}


		try {
			HashMap<String, String> s = new HashMap<String, String>();
			s.put("version", DeviceUtil.getVersionName(act)+DeviceUtil.getVersionCode(act));
			s.put("divice_id", DeviceUtil.getDeviceId(act));
			s.put("wall_name", wallName + "");
			// Here wall_applier comes from adName, whereas the Adwo controller sends a fixed
			// string.
			s.put("wall_applier", adName+"");

			MobclickAgent.onEvent(act, "ENTER_CREDITS_WALL", s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Queries points.
	 * @param act
	 * @param type query type
	 * @param l points callback
	 */
	public void queryPoints(Activity act,  int type, CheckPointListener l) {
		// Nothing is returned; points reach the caller only through l, and a thrown exception is
		// printed without notifying l.
		try {
			DMOfferWall.getInstance(act).checkPoints(l);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
