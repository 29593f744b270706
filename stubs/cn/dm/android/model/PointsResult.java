// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.model.PointsResult).
package cn.dm.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A points answer: {"point", "consumed"}.
 */
public class PointsResult {

	public final int point;
	public final int consumed;

	private PointsResult(JSONObject json) {
		point = json.optInt("point");
		consumed = json.optInt("consumed");
	}

	/** Returns null when content is not a JSON object. */
	public static PointsResult parse(String content) {
		try {
			return new PointsResult(new JSONObject(content));
		} catch (JSONException e) {
			return null;
		}
	}
}
