/*
 * Runs as a started and bindable service whose handler logs a heartbeat every 30 seconds, first 10
 * seconds after each onStartCommand. A CHECK_LOGIN_STATE message logs the login state and
 * reschedules itself every 5 seconds. onDestroy clears all pending messages and then starts the
 * service again.
 */
package com.privetix.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.privetix.android.base.PrivetixApplication;

public class PrivetixSpecialZoneService extends Service {
	String TAG = "PrivetixSpecialZoneService";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
	}

	final int CHECK_LOGIN_STATE = 1000;
	final int KEEP_RUNNING = 1001;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHECK_LOGIN_STATE:
				checkLoginState();
				break;
			case KEEP_RUNNING:
				Log.e(TAG, "running");
				sendEmptyMessageDelayed(KEEP_RUNNING, 30 * 1000);
				break;
			}
			int what = msg.what;
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		Log.i(TAG, "intent == " + intent);
		Log.i(TAG, "flags == " + flags);
		Log.i(TAG, "startId == " + startId);
		// No earlier KEEP_RUNNING message is removed first, so each start call adds another chain.
		// Two starts give two heartbeats per 30 seconds.
		mHandler.sendEmptyMessageDelayed(KEEP_RUNNING, 10 * 1000);
		return super.onStartCommand(intent, flags, startId);
	}

	private void checkLoginState() {
		Log.i(TAG, "checkLoginState");
		Log.e(TAG, "PrivetixApplication.isLogined() == " + PrivetixApplication.isLogined());
		Log.d(TAG, "PrivetixApplication.isQQLogin == " + PrivetixApplication.isQQLogin);
		mHandler.sendEmptyMessageDelayed(CHECK_LOGIN_STATE, 5 * 1000);
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Declares no methods, so bound clients receive only the IBinder itself.
	 */
	public class LocalBinder extends Binder {
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// A null token removes every pending message of both kinds before the restart request
		// below creates new ones.
		mHandler.removeCallbacksAndMessages(null);

		Intent sevice = new Intent(this, PrivetixSpecialZoneService.class);
		startService(sevice);

		super.onDestroy();
	}
}
