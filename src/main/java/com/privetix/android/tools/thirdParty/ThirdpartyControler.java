/*
 * Sends each lifecycle step to the per-provider controllers. init starts all seven with one
 * activity, and updateAllState clamps each provider's task progress. exit closes AdControler,
 * AppConnect, Escore and Youmi.
 */
package com.privetix.android.tools.thirdParty;

import android.app.Activity;

import com.privetix.wanpu.AppConnect;

public class ThirdpartyControler {
	
	public static void updateAllState() {
		AdControler.getInstance().updateState();
		DianleControler.getInstance().updateState();
		DomobControler.getInstance().updateState();
		YoumiControler.getInstance().updateState();
		EscoreControler.getInstance().updateState();
		AdwoControler.getInstance().updateState();
		WinadControler.getInstance().updateState();
	}
	
	public static void init(Activity mActivity) {
		YoumiControler.getInstance().initYoumi(mActivity);
		DianleControler.getInstance().initDianle(mActivity);
		AdControler.getInstance().initWanpu(mActivity);
		DomobControler.getInstance().initDomob(mActivity);
		EscoreControler.getInstance().init(mActivity);
		AdwoControler.getInstance().init(mActivity);
		WinadControler.getInstance().init(mActivity);
	}
	
	/**
	 * Dianle, Domob, Adwo and Winad get no shutdown call here.
	 */
	public static void exit(Activity activity){
		AdControler.getInstance().close(activity);
		AppConnect.getInstance(activity).close();
		EscoreControler.getInstance().exitEscore(activity);
		YoumiControler.getInstance().exitYoumi(activity);
	}
}
