// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.util.Stats).
package cn.dm.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts named events in preferences until a state report has sent them.
 */
public class Stats {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("dm_stats", Context.MODE_PRIVATE);
	}

	public static void record(Context context, String name) {
		SharedPreferences prefs = prefs(context);
		prefs.edit().putInt(name, prefs.getInt(name, 0) + 1).commit();
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}

	/** The params as a URL query, keys and values encoded as UTF-8; null values are left out. */
	public static String buildQuery(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
