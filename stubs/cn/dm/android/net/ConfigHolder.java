// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.net.ConfigHolder).
package cn.dm.android.net;

import android.content.Context;

import cn.dm.android.model.ConfigData;
import cn.dm.android.storage.Prefs;

/**
 * The configuration last fetched, and the publisher and user ids kept in preferences.
 */
public class ConfigHolder {

	private static ConfigData config;

	public static ConfigData get() {
		return config;
	}

	public static void set(ConfigData configData) {
		config = configData;
	}

	public static void init(Context context, String userId) {
		Prefs.of(context).putString("user_id", userId);
	}

	public static String getPublisherId(Context context) {
		return Prefs.of(context).getString("publisher_id", null);
	}
}
