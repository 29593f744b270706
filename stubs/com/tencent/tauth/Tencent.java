// Stands in for the Tencent open SDK's Tencent entry point; QQ sign-in is not available here.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context.getApplicationContext());
	}
}
