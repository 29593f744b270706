package com.privetix.android.tools.thirdParty;

import android.app.Activity;
import android.content.Intent;

import com.privetix.android.activity.WinadActivity;

/**
 * The "winads" task. Its wall is the app's own WinadActivity. Lazily created singleton.
 */
public class WinadControler extends BaseThirdAdController {

	public static WinadControler mWinadControler = null;

	public static WinadControler getInstance() {
		if (null == mWinadControler)
			mWinadControler = new WinadControler();
		return mWinadControler;
	}

	private WinadControler() {
	}

	/**
	 * The wall is an activity of the app, so there is no SDK to set up.
	 */
	public void init(Activity activity) {
	}

	public void showOffers(Activity activity) {
		activity.startActivity(new Intent(activity, WinadActivity.class));
	}
}
