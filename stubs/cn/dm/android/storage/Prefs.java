// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.storage.Prefs).
package cn.dm.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	private final SharedPreferences preferences;

	private Prefs(Context context) {
		preferences = context.getSharedPreferences("dm_offerwall", Context.MODE_PRIVATE);
	}

	public static Prefs of(Context context) {
		return new Prefs(context);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
