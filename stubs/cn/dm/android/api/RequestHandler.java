// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.api.RequestHandler).
package cn.dm.android.api;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import cn.dm.android.util.Cache;
import cn.dm.android.util.Logger;

/**
 * What the response callbacks share: the stats tags, the cache keys of the two offer lists and the
 * paging of those lists.
 */
class RequestHandler {

	enum RequestType {
		CONSUME("consume"), DETAILS("details"), LIST("list"), POINT("point"), REOPEN("reopen");

		private final String name;

		RequestType(String name) {
			this.name = name;
		}

		String getName() {
			return name;
		}
	}

	final Context context;
	final String successTag = "_success";
	final String failTag = "_fail";
	final String listKey = "offer_list";
	final String reopenKey = "reopen_list";
	final Logger logger = new Logger(RequestHandler.class.getSimpleName());

	RequestHandler(Context context) {
		this.context = context;
	}

	/** The offset of the next page of the list cached under key, or -1 when it has no more. */
	int resolveOffset(int offset, String key) {
		try {
			return new JSONObject(Cache.load("{}", key)).optBoolean("has_more") ? offset : -1;
		} catch (JSONException e) {
			return -1;
		}
	}
}
