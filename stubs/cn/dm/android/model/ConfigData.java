// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.model.ConfigData).
package cn.dm.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wall's configuration: a JSON object with "report_url" and "coord" (whether to send the
 * location).
 */
public class ConfigData {

	private final String content;
	private final JSONObject json;

	private ConfigData(String content, JSONObject json) {
		this.content = content;
		this.json = json;
	}

	/** Returns null when content is not a JSON object. */
	public static ConfigData parse(String content) {
		try {
			return new ConfigData(content, new JSONObject(content));
		} catch (JSONException e) {
			return null;
		}
	}

	public String getContent() {
		return content;
	}

	public String getReportUrl() {
		return json.optString("report_url");
	}

	public boolean isCoordEnabled() {
		return json.optBoolean("coord");
	}
}
