/*
 * Keeps two older method names working by forwarding each to DeviceUtil unchanged.
 */
package com.privetix.android.tools;

import android.content.Context;

import com.privetix.android.util.DeviceUtil;

/**
 * Old-generation names of util.DeviceUtil.
 */
public class DeviceManager {

	public static String getIMEI(Context context) {
		return DeviceUtil.getDeviceId(context);
	}

	public static String getVersionName(Context context) {
		return DeviceUtil.getVersionName(context);
	}
}
