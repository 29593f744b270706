// Stands in for the Umeng push SDK's message (com.umeng.message.entity.UMessage).
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * One push message, read from its JSON form: {"display_type", "body": {"custom", "title", "text",
 * "builder_id", "after_open", "url", "activity"}, "extra": {...}}.
 */
public class UMessage {

	public String display_type;
	public String custom;
	public String title;
	public String text;
	public int builder_id;
	public String after_open;
	public String url;
	public String activity;
	public Map<String, String> extra;

	private final JSONObject raw;

	public UMessage(JSONObject raw) {
		this.raw = raw;
		display_type = raw.optString("display_type");
		JSONObject body = raw.optJSONObject("body");
		if (body != null) {
			custom = body.optString("custom");
			title = body.optString("title");
			text = body.optString("text");
			builder_id = body.optInt("builder_id");
			after_open = body.optString("after_open");
			url = body.optString("url");
			activity = body.optString("activity");
		}
		JSONObject extraObject = raw.optJSONObject("extra");
		if (extraObject != null) {
			extra = new HashMap<String, String>();
			Iterator<?> keys = extraObject.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				extra.put(key, extraObject.optString(key));
			}
		}
	}

	public JSONObject getRaw() {
		return raw;
	}
}
