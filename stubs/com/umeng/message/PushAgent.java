// Stands in for the Umeng push SDK's PushAgent; without the push service, messages arrive only through deliver/click.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class PushAgent {

	static final String KEY_REGISTRATION_ID = "registration_id";

	private static PushAgent instance;

	private final Context context;
	private boolean debugMode;
	private int[] noDisturbMode;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
	private boolean enabled;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** Hours and minutes of the quiet period, from start to end. */
	public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
		noDisturbMode = new int[] { startHour, startMinute, endHour, endMinute };
	}

	public void setMessageHandler(UmengMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
		this.notificationClickHandler = notificationClickHandler;
	}

	public void onAppStart() {
		if (debugMode) {
			Log.d("PushAgent", "app start, enabled == " + enabled);
		}
	}

	/** Turns push on. The callback hears of a registration id once the device has one. */
	public void enable(IUmengRegisterCallback callback) {
		enabled = true;
		String registrationId = UmengRegistrar.getRegistrationId(context);
		if (registrationId.length() > 0) {
			callback.onRegistered(registrationId);
		}
	}

	/** Hands a received message to the message handler, as the push service would. */
	public void deliver(UMessage msg) {
		messageHandler.handleMessage(context, msg);
	}

	/** Hands a clicked notification's message to the click handler, as the push service would. */
	public void click(UMessage msg) {
		notificationClickHandler.handleMessage(context, msg);
	}
}
