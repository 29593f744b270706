package com.privetix.android.tools.thirdParty;

import android.app.Activity;
import android.widget.Toast;

/**
 * The Youmi offer wall and pop-up ad. The Youmi ad network is not part of this build: its wall and
 * pop-up are a plain stand-in that only tells the user it is unavailable. Lazily created singleton.
 */
public class YoumiControler extends BaseThirdAdController {

	public static YoumiControler mYoumiControler = null;

	public static YoumiControler getInstance() {
		if (null == mYoumiControler)
			mYoumiControler = new YoumiControler();
		return mYoumiControler;
	}

	private YoumiControler() {
	}

	public void initYoumi(Activity activity) {
	}

	public void showYoumiOffersWall(Activity activity) {
		Toast.makeText(activity, name + " unavailable", Toast.LENGTH_SHORT).show();
	}

	public void showPopAd(Activity activity, Object listener) {
	}

	public void exitYoumi(Activity activity) {
	}
}
