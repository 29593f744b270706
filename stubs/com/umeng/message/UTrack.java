// Stands in for the Umeng push SDK's click tracker (com.umeng.message.UTrack).
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

/**
 * Without the push service there is nowhere to send a click report, so a tracked click is only
 * logged.
 */
public class UTrack {

	private static UTrack instance;

	public static UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		Log.i("UTrack", "message click: " + msg.getRaw());
	}
}
