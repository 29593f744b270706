// Stands in for the Umeng push SDK's UmengRegistrar.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	/** The id the device was registered under, or "" while it is not registered. */
	public static String getRegistrationId(Context context) {
		return PushAgent.prefs(context).getString(PushAgent.KEY_REGISTRATION_ID, "");
	}
}
