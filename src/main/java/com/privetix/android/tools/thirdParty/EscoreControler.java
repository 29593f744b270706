/*
 * Sets up the YjfSDK score SDK. init sets the device IMEI as cooperator info, reads the channel
 * from the umeng_channel string resource and calls initInstance with the app id and key that match
 * PrivetixApplication.appid. Every getInstance call in init passes mUpdateScordNotifier, whose
 * callbacks only log. exitEscore records the app close, offerWall opens the ScoreWallSDK wall, and
 * each catches SDK exceptions.
 */
package com.privetix.android.tools.thirdParty;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.tools.DeviceManager;

import org.adver.score.scorewall.ScoreWallSDK;
import org.adver.score.sdk.YjfSDK;
import org.adver.score.sdk.widget.UpdateScordNotifier;

public class EscoreControler extends BaseThirdAdController {

	String TAG = "EscoreControler";

	public static EscoreControler mEscoreControler = null;

	public static EscoreControler getInstance() {
		if (null == mEscoreControler)
			mEscoreControler = new EscoreControler();
		return mEscoreControler;
	}
	
	private EscoreControler(){
	}
	
	public void init(Context ac){
		// This runs for every appid before any app id is set, so an unmatched appid still gets
		// cooperator info but no initInstance call.
		YjfSDK.getInstance(ac,mUpdateScordNotifier)
		.setCoopInfo(DeviceManager.getIMEI(ac));//cooperator可以是UDID、imei
		
		// channel渠道 
		String channel  = ac.getResources().getString(R.string.umeng_channel);
		// The seven appids are exact, mutually exclusive matches, so the branch order does not
		// change the result.
		if("4".equals(PrivetixApplication.appid)){
			YjfSDK.getInstance(ac,mUpdateScordNotifier).
			initInstance("YOUR_YJF_APP_ID_4", "YOUR_YJF_APP_KEY_4", "YOUR_YJF_DEV_ID", channel);
		}else if("5".equals(PrivetixApplication.appid)){
			YjfSDK.getInstance(ac,mUpdateScordNotifier).
			initInstance("YOUR_YJF_APP_ID_5", "YOUR_YJF_APP_KEY_5", "YOUR_YJF_DEV_ID", channel);
		}else if("1".equals(PrivetixApplication.appid)){
			YjfSDK.getInstance(ac,mUpdateScordNotifier).
			initInstance("YOUR_YJF_APP_ID_1", "YOUR_YJF_APP_KEY_1", "YOUR_YJF_DEV_ID", channel);
		}else if("16".equals(PrivetixApplication.appid)){
			YjfSDK.getInstance(ac,mUpdateScordNotifier).
			initInstance("YOUR_YJF_APP_ID_16", "YOUR_YJF_APP_KEY_16", "YOUR_YJF_DEV_ID", channel);
		}else if("24".equals(PrivetixApplication.appid)){
			YjfSDK.getInstance(ac,mUpdateScordNotifier).
			initInstance("YOUR_YJF_APP_ID_24", "YOUR_YJF_APP_KEY_24", "YOUR_YJF_DEV_ID", channel);
		}else if("29".equals(PrivetixApplication.appid)){
			YjfSDK.getInstance(ac,mUpdateScordNotifier).
			initInstance("YOUR_YJF_APP_ID_29", "YOUR_YJF_APP_KEY_29", "YOUR_YJF_DEV_ID", channel);
		}else if("22".equals(PrivetixApplication.appid)){
			YjfSDK.getInstance(ac,mUpdateScordNotifier).
			initInstance("YOUR_YJF_APP_ID_22", "YOUR_YJF_APP_KEY_22", "YOUR_YJF_DEV_ID", channel);
		}
		
	}
	
	UpdateScordNotifier mUpdateScordNotifier = new UpdateScordNotifier() {

		@Override
		public void updateScoreSuccess(int code, int points,
				int total, String message) {
			// Neither callback stores points or total; they only log.
			Log.e(TAG, "updateScoreSuccess");
		}

		@Override
		public void updateScoreFailed(int code, int points,
				String message) {
			Log.e(TAG, "updateScoreFailed");
		}
		
	};
	
	public void exitEscore(Context context) {
		try {
			// Passes null as the notifier, unlike init.
			YjfSDK.getInstance(context, null).recordAppClose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void offerWall(Context context) {
		Log.i(TAG,"offerWall");
		try {
			ScoreWallSDK.getInstance(context).showScoreWall();
		} catch (Exception e) {
			e.printStackTrace();
			// The toast is inside the catch, so it shows only when opening the wall threw.
			Toast.makeText(context, "打开失败！", Toast.LENGTH_SHORT).show();
		}
	}
}
