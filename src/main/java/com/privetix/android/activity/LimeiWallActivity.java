/*
 * Shows an offer wall from the immob SDK inside the layout's container. onCreate builds the
 * ImmobView with the offer key from LimeiOfferController, sets the device id as the account name,
 * registers this activity as its listener and adds the view to a white container. The wall is
 * displayed only when onAdReceived arrives. Pause and resume are forwarded to the view, onDestroy
 * destroys it, and dismissing the wall finishes the activity.
 */
package com.privetix.android.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import cn.immob.sdk.AdType;
import cn.immob.sdk.ImmobView;
import cn.immob.sdk.LMAdListener;

import com.privetix.android.R;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.ads.LimeiOfferController;

import java.util.Hashtable;

/**
 * 积分墙
 * 
 */
public class LimeiWallActivity extends Activity implements LMAdListener {
	private String TAG = "LimeiWallActivity";
	private ImmobView wallView = null;
	private RelativeLayout wallContainer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_limei_wall);
		wallContainer = (RelativeLayout) findViewById(R.id.rl_wall_container);
		// wallView is created here before any lifecycle callback uses it, so onPause and onResume
		// call it without a null check.
		wallView = new ImmobView(this, LimeiOfferController.getInstance().offerKey, AdType.WALL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		wallView.setLayoutParams(params);
		Hashtable<String, String> userinfo = new Hashtable<String, String>();
		userinfo.put("accountname", DeviceUtil.getDeviceId(this));// 填入收到奖励的积分墙账户的用户名
		wallView.setUserInfo(userinfo);
		wallView.setAdListener(this);
		wallContainer.addView(wallView);
		wallContainer.setBackgroundColor(Color.WHITE);// 设置背景颜色，值为想要设置的颜色的int值
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		if (wallView != null) {
			wallView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		wallView.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		wallView.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onAdReceived(ImmobView view) {
		if (wallView != null) {
			// Display waits until the wall's content has arrived.
			wallView.display();
		}
	}

	@Override
	public void onDismissScreen(ImmobView view) {
		// Closing the wall ends this activity and returns to the previous screen.
		finish();
	}

	@Override
	public void onFailedToReceiveAd(ImmobView view, int errorCode) {

	}

	@Override
	public void onLeaveApplication(ImmobView view) {

	}

	@Override
	public void onPresentScreen(ImmobView view) {

	}
}
