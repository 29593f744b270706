/*
 * Logs each broadcast it receives, including the intent's string form, under its tag, and takes no
 * other action.
 */
package com.privetix.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SystemStartReceiver extends BroadcastReceiver {

	String TAG = "SystemStartReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "SystemStartReceiver intent == " + intent);
	}
}
