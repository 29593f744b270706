// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.util.Cache).
package cn.dm.android.util;

import java.util.HashMap;

/**
 * Values kept in memory under a key.
 */
public class Cache {

	private static final HashMap<String, String> values = new HashMap<String, String>();

	public static void save(String value, String key) {
		values.put(key, value);
	}

	/** The value saved under key, or defValue when none was saved. */
	public static String load(String defValue, String key) {
		String value = values.get(key);
		return value == null ? defValue : value;
	}
}
