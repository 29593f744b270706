/*
 * Wraps the Adwo offer-wall SDK as a lazily created singleton. initOffer picks a placement id from
 * PrivetixApplication.appid and attaches the AdwoOfferListener built in the constructor.
 * showOffers opens the wall and then reports an ENTER_CREDITS_WALL event to Umeng. initOffer has
 * to run first, because showOffers and dismissProgressDialog call the zkmmOffer it sets; before
 * that, those calls throw and the catch only prints the error. The listener reads this
 * controller's tag and the context field that showOffers stores.
 */
package com.privetix.android.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.DeviceUtil;
import com.androidfeb.sdk.OfferListener;
import com.androidfeb.sdk.ZkmmAppOffer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AdwoOfferController extends OfferWallBase{

	public static AdwoOfferController instance = null;

	private AdwoOfferController() {
        offerListener = new AdwoOfferListener(this);
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AdwoOfferController getInstance() {
		if (instance == null) {
			instance = new AdwoOfferController();
		}
		return instance;
	}

	final String tag = "AdwoControler";

	/**
	 * Set only by showOffers; the listener uses it to show its failure toast, so it stays null
	 * until showOffers has run.
	 */
	Context context;
	private ZkmmAppOffer zkmmOffer;
	private OfferListener offerListener;

	// The offer id depends on the app channel
	public void initOffer(Activity act) {
		Log.i(tag, "init");
		try {
			if ("1".equals(PrivetixApplication.appid)) {
				zkmmOffer = ZkmmAppOffer.getInstance(act.getApplicationContext(), "YOUR_ADWO_PID_1");
			} else if ("4".equals(PrivetixApplication.appid)) {
				zkmmOffer = ZkmmAppOffer.getInstance(act.getApplicationContext(), "YOUR_ADWO_PID_4");
			} else if ("5".equals(PrivetixApplication.appid)) {
				zkmmOffer = ZkmmAppOffer.getInstance(act.getApplicationContext(), "YOUR_ADWO_PID_5");
			} else if ("16".equals(PrivetixApplication.appid)) {
				zkmmOffer = ZkmmAppOffer.getInstance(act.getApplicationContext(), "YOUR_ADWO_PID_16");
			} else if ("24".equals(PrivetixApplication.appid)) {
				zkmmOffer = ZkmmAppOffer.getInstance(act.getApplicationContext(), "YOUR_ADWO_PID_24");
			} else if ("29".equals(PrivetixApplication.appid)) {
				zkmmOffer = ZkmmAppOffer.getInstance(act.getApplicationContext(), "YOUR_ADWO_PID_29");
			}

			// Only six appid values are matched above; for any other, zkmmOffer keeps its earlier
			// value, which is null on a first call, and this line then throws into the catch
			// below.
			zkmmOffer.setOfferListener(offerListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showOffers(Context act) {
		Log.i(tag, "showOffers");
		this.context = act;

		try {
			zkmmOffer.showOffer(act);
		} catch (Exception e) {
			Log.e(tag, "e == " + e);
			e.printStackTrace();
		}

		try {
			HashMap<String, String> s = new HashMap<String, String>();
			// Name and code are joined with no separator, so name "2.1" with code 21 gives
			// "2.121".
			s.put("version", DeviceUtil.getVersionName(act)+DeviceUtil.getVersionCode(act));
			s.put("divice_id", DeviceUtil.getDeviceId(act));
			s.put("wall_name", wallName + "");
			s.put("wall_applier", "adwo");

			MobclickAgent.onEvent(act, "ENTER_CREDITS_WALL", s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissProgressDialog(){
		Log.i(tag, "dismissProgressDialog");
		try {
			zkmmOffer.dismissProgressDialog();
		}catch (Exception e){
			e.printStackTrace();
		}
	}


}
