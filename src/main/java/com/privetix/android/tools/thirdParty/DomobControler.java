/*
 * Sets up the DMOfferWall wall with the publisher id that matches PrivetixApplication.appid, then
 * shows the wall and spends points through the SDK instance for a given activity. initDomob is the
 * only place init is called, and every method goes through DMOfferWall.getInstance.
 */
package com.privetix.android.tools.thirdParty;

import android.app.Activity;

import cn.dm.android.DMOfferWall;
import cn.dm.android.listener.CheckPointListener;

import com.privetix.android.base.PrivetixApplication;

public class DomobControler extends BaseThirdAdController{
	
	final String TAG = "DomobControler";
	
	public static DomobControler mDomobControler = null;
	
	public static DomobControler getInstance() {
		if(null == mDomobControler)
			mDomobControler = new DomobControler();
		return mDomobControler;
	}
	
	private DomobControler(){
		
	}
	
	public void initDomob(Activity ac){
		// This runs before any branch, so an unmatched appid still gets an instance but no init
		// call; each branch calls it again before init.
		DMOfferWall.getInstance(ac);
		if("1".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(ac);
			DMOfferWall.init(ac,"YOUR_DOMOB_PUBLISHER_ID_1");
		}else if("4".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(ac);
			DMOfferWall.init(ac,"YOUR_DOMOB_PUBLISHER_ID_4");
		}else if("5".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(ac);
			DMOfferWall.init(ac,"YOUR_DOMOB_PUBLISHER_ID_5");
		}else if("16".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(ac);
			DMOfferWall.init(ac,"YOUR_DOMOB_PUBLISHER_ID_16");
		}else if("24".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(ac);
			DMOfferWall.init(ac,"YOUR_DOMOB_PUBLISHER_ID_24");
		}else if("29".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(ac);
			DMOfferWall.init(ac,"YOUR_DOMOB_PUBLISHER_ID_29");
		}else if("22".equals(PrivetixApplication.appid)){
			DMOfferWall.getInstance(ac);
			DMOfferWall.init(ac,"YOUR_DOMOB_PUBLISHER_ID_22");
		}
	}
	
	public void shwoDomobWall(Activity ac){
		try{
			// Exceptions here are caught and dropped without logging.
			DMOfferWall.getInstance(ac).showOfferWall(ac);
		}catch(Exception e){
			
		}
	}
	
	public void spendDomobPoints(Activity context,final int paramConsumePoint, final CheckPointListener checkPointListener){
		try{
			// The point amount and the listener go straight to consumePoints; anything thrown is
			// only printed.
			DMOfferWall.getInstance(context).consumePoints(paramConsumePoint, checkPointListener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
