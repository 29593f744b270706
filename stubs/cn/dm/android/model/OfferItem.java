// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.model.OfferItem).
package cn.dm.android.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One task of the wall: {"id", "name", "point"}.
 */
public class OfferItem {

	public final String id;
	public final String name;
	public final int point;

	private OfferItem(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		point = json.optInt("point");
	}

	/** Returns null when content is not a JSON object. */
	public static OfferItem parse(String content) {
		try {
			return new OfferItem(new JSONObject(content));
		} catch (JSONException e) {
			return null;
		}
	}

	/** Reads the "offers" array of a list response; a response that does not parse gives no items. */
	public static List<OfferItem> parseList(String content) {
		List<OfferItem> items = new ArrayList<OfferItem>();
		try {
			JSONArray offers = new JSONObject(content).optJSONArray("offers");
			for (int i = 0; offers != null && i < offers.length(); i++) {
				items.add(new OfferItem(offers.getJSONObject(i)));
			}
		} catch (JSONException e) {
			items.clear();
		}
		return items;
	}
}
