/*
 * Handles the Limei offer wall as a lazily created singleton. initOfferKey stores the key that
 * matches PrivetixApplication.appid in the public offerKey field. showOfferWall launches
 * LimeiWallActivity and then records an ENTER_CREDITS_WALL event with Umeng, even if the launch
 * failed and a toast was shown.
 */
package com.privetix.android.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.privetix.android.activity.LimeiWallActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.DeviceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LimeiOfferController extends OfferWallBase{


	public static LimeiOfferController instance = null;


	private LimeiOfferController() {

	}

	public static LimeiOfferController getInstance() {
		if (instance == null) {
			instance = new LimeiOfferController();
		}
		return instance;
	}

	String tag = "LimeiControler";

	/**
	 * Empty until initOfferKey matches an appid; a later call with an unmatched appid keeps
	 * whatever value was set before.
	 */
	public String offerKey = "";


	public void initOfferKey(Context con) {
		if("1".equals(PrivetixApplication.appid)){
			offerKey = "YOUR_LIMEI_KEY_1";
		}else if("4".equals(PrivetixApplication.appid)){
			offerKey = "YOUR_LIMEI_KEY_4";
		}else if("5".equals(PrivetixApplication.appid)){
			offerKey = "YOUR_LIMEI_KEY_5";
		}else if("16".equals(PrivetixApplication.appid)){
			offerKey = "YOUR_LIMEI_KEY_16";
		}else if("29".equals(PrivetixApplication.appid)){
			offerKey = "YOUR_LIMEI_KEY_29";
		}else if("22".equals(PrivetixApplication.appid)){
			offerKey = "YOUR_LIMEI_KEY_22";
		}else if("24".equals(PrivetixApplication.appid)){
			offerKey = "YOUR_LIMEI_KEY_24";
		}
	}

	public void showOfferWall(Context con) {
		Log.i(tag, "offerWall");
		try {
			// The intent is explicit and carries no extras, so it passes neither offerKey nor
			// anything about the wall.
			Intent intent = new Intent();
			intent.setClass(con, LimeiWallActivity.class);
			con.startActivity(intent);
		} catch (Exception e) {
            e.printStackTrace();
			Toast.makeText(con, "打开失败！" , Toast.LENGTH_SHORT).show();
		}

		try {
			HashMap<String, String> s = new HashMap<String, String>();
			s.put("version", DeviceUtil.getVersionName(con)+DeviceUtil.getVersionCode(con));
			s.put("divice_id", DeviceUtil.getDeviceId(con));
			s.put("wall_name", wallName + "");
			// adName is null before updateFromJson runs, which makes this value the string "null".
			s.put("wall_applier", adName+"");

			MobclickAgent.onEvent(con, "ENTER_CREDITS_WALL", s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
