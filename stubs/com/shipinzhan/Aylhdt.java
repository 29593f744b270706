// Stands in for the Dianle offer wall SDK (com.shipinzhan.Aylhdt); the wall service is not available, so there is no wall to show.
package com.shipinzhan;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class Aylhdt {

	private static String appId;
	private static String userId;

	public static void initGoogleContext(Activity activity, String id) {
		appId = id;
	}

	public static void setCurrentUserID(Context context, String id) {
		userId = id;
	}

	public static void showOffers(Context context) {
		Toast.makeText(context, "offer wall unavailable", Toast.LENGTH_SHORT).show();
	}
}
