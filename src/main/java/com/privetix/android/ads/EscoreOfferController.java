/*
 * Wraps the Yjf offer SDK (YjfSDK) and its score wall (ScoreWallSDK) as a lazily created
 * singleton. The constructor builds an EscoreScoreListener, which is passed as the update notifier
 * each time initOffer fetches the YjfSDK instance. initOffer first sets the cooperation info to
 * the device id and then initialises the SDK with keys chosen by PrivetixApplication.appid.
 * showOfferWall opens the score wall and records an ENTER_CREDITS_WALL event with Umeng, and
 * onAppClose tells the SDK that the app is closing.
 */
package com.privetix.android.ads;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.DeviceUtil;
import com.eadver.offer.scorewall.ScoreWallSDK;
import com.eadver.offer.sdk.YjfSDK;
import com.eadver.offer.sdk.widget.UpdateScordNotifier;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EscoreOfferController extends OfferWallBase {


	public static EscoreOfferController instance = null;

	private EscoreOfferController() {
		notifier = new EscoreScoreListener(this);
	}

	public static EscoreOfferController getInstance() {
		if (instance == null) {
			instance = new EscoreOfferController();
		}
		return instance;
	}

	String tag = "EscoreControler";

	UpdateScordNotifier notifier;

	public void initOffer(Context con) {
		// setCoopInfo runs before the appid check and regardless of its result, so it applies even
		// when no branch below matches.
		YjfSDK.getInstance(con, notifier).setCoopInfo(DeviceUtil.getDeviceId(con));
		// This local holds the channel resource passed as the last argument. It is distinct from
		// PrivetixApplication.appid, which picks the branch.
		String appId = con.getResources().getString(R.string.umeng_channel);
		if ("4".equals(PrivetixApplication.appid)) {
			// Only the first two arguments change from branch to branch; the third argument and
			// the channel string are the same in every branch.
			YjfSDK.getInstance(con, notifier).initInstance("YOUR_YJF_APP_ID_4", "YOUR_YJF_APP_KEY_4", "YOUR_YJF_DEV_ID", appId);
		} else if ("5".equals(PrivetixApplication.appid)) {
			YjfSDK.getInstance(con, notifier).initInstance("YOUR_YJF_APP_ID_5", "YOUR_YJF_APP_KEY_5", "YOUR_YJF_DEV_ID", appId);
		} else if ("1".equals(PrivetixApplication.appid)) {
			YjfSDK.getInstance(con, notifier).initInstance("YOUR_YJF_APP_ID_1", "YOUR_YJF_APP_KEY_1", "YOUR_YJF_DEV_ID", appId);
		} else if ("16".equals(PrivetixApplication.appid)) {
			YjfSDK.getInstance(con, notifier).initInstance("YOUR_YJF_APP_ID_16", "YOUR_YJF_APP_KEY_16", "YOUR_YJF_DEV_ID", appId);
		} else if ("24".equals(PrivetixApplication.appid)) {
			YjfSDK.getInstance(con, notifier).initInstance("YOUR_YJF_APP_ID_24", "YOUR_YJF_APP_KEY_24", "YOUR_YJF_DEV_ID", appId);
		} else if ("29".equals(PrivetixApplication.appid)) {
			YjfSDK.getInstance(con, notifier).initInstance("YOUR_YJF_APP_ID_29", "YOUR_YJF_APP_KEY_29", "YOUR_YJF_DEV_ID", appId);
		} else if ("22".equals(PrivetixApplication.appid)) {
			YjfSDK.getInstance(con, notifier).initInstance("YOUR_YJF_APP_ID_22", "YOUR_YJF_APP_KEY_22", "YOUR_YJF_DEV_ID", appId);
		}
	}

	public void onAppClose(Context con) {
		try {
			// A null notifier is passed here, unlike initOffer, which always supplies the
			// listener.
			YjfSDK.getInstance(con, null).recordAppClose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showOfferWall(Context con) {
		Log.i(tag, "offerWall");
		try {
			ScoreWallSDK.getInstance(con).showScoreWall();
		} catch (Exception e) {
            e.printStackTrace();
			// The event below is still recorded after this toast, so a failed open also counts as
			// a visit.
			Toast.makeText(con, "打开失败！", Toast.LENGTH_SHORT).show();
		}

		try {
			HashMap<String, String> s = new HashMap<String, String>();
			s.put("version", DeviceUtil.getVersionName(con)+DeviceUtil.getVersionCode(con));
			s.put("divice_id", DeviceUtil.getDeviceId(con));
			s.put("wall_name", wallName + "");
			s.put("wall_applier", adName+"");

			MobclickAgent.onEvent(con, "ENTER_CREDITS_WALL", s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
