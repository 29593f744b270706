/*
 * Response handler for the hot-keyword request. Both paths first turn the loading state off.
 * Success turns the body into a word list for showKeywords, and a network failure logs the error
 * and calls showError.
 */
package com.privetix.android.activity;

import com.privetix.android.util.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the hot keywords, a JSON array of {"key": word}, into the keyword flow. An empty array or
 * a failure shows the error panel.
 */
class KeywordsLoadCallback extends AsyncHttpResponseHandler {

	final SearchKeyWordActivity activity;

	KeywordsLoadCallback(SearchKeyWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		super.onSuccess(statusCode, headers, content);
		Logger.log("SearchKeyWordActivity", content);
		activity.showLoadingState(false);
		try {
			// A null or empty body leaves loading off but shows neither keywords nor the error
			// panel.
			if (content != null && !"".equals(content)) {
				JSONArray array = new JSONArray(content);
				if (array.length() > 0) {
					ArrayList<String> keywords = new ArrayList<String>(array.length());
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = (JSONObject) array.get(i);
						// A missing "key" or an unparsable body throws JSONException. It is only
						// printed below, so nothing at all is shown.
						keywords.add(object.getString("key"));
					}
					activity.showKeywords(keywords);
				} else {
					activity.showError();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		Logger.log("SearchKeyWordActivity", error.getMessage());
		activity.showLoadingState(false);
		activity.showError();
	}
}
