/*
 * Handles the asynchronous reply for exchange history. It reads the "myItems" array, merges it
 * into the fragment's items according to loadState, and updates the views. Both callbacks stop the
 * pull indicator and set the state back to idle.
 */
package com.privetix.android.fragment2;

import android.util.Log;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.entity.ExchangeHistoryInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ExchangeResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	final ExchangeHistoryFragment2 fragment;

	ExchangeResponseHandler(ExchangeHistoryFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		super.onSuccess(statusCode, headers, responseString);
		Log.e("ExchangeHistoryFragment", "content == " + responseString);
		// A reply that comes after the fragment has left its activity has nothing to show on.
		if (responseString != null && fragment.isAdded()) {
			try {
				JSONObject jobj = new JSONObject(responseString);
				// A missing or null "myItems" gives null, which falls through to the
				// state-specific failure branches below.
				JSONArray myItemsJSONArray = jobj.isNull("myItems") ? null
						: jobj.getJSONArray("myItems");
				Log.e("ExchangeHistoryFragment", "myItemsJSONArray == " + myItemsJSONArray);
				if (myItemsJSONArray != null && myItemsJSONArray.length() > 0) {
					ArrayList<ExchangeHistoryInfo> parsedItems = fragment.parseItems(myItemsJSONArray);
					if (parsedItems != null && parsedItems.size() > 0) {
						// A refresh (1) or first load (3) replaces the list, while a load-more (0)
						// appends. Example: 10 shown items plus a 10-item page give 20 before
						// duplicates are removed.
						if (fragment.loadState == 1) {
							fragment.items.clear();
							Toast.makeText(fragment.getActivity(),
									fragment.getResources().getString(R.string.refresh_success),
									Toast.LENGTH_SHORT).show();
						} else if (fragment.loadState == 3) {
							fragment.items.clear();
						}
						fragment.items.addAll(parsedItems);
					}
					// Called even when parsing produced nothing, so duplicates are still removed
					// and a first load still reveals the grid.
					fragment.setupAdapter();
				} else if (myItemsJSONArray != null
						&& myItemsJSONArray.length() == 0) {
					// An empty array goes to showNoHistory, which during a load-more shows only a
					// toast.
					fragment.showNoHistory();
				} else if (fragment.loadState == 3) {
					fragment.showNetworkError();
				} else if (fragment.loadState == 1) {
					Toast.makeText(
							fragment.getActivity(),
							fragment.getResources().getString(R.string.refresh_fail),
							Toast.LENGTH_SHORT).show();
				} else if (fragment.loadState == 0) {
					// Undoes the pull-up's increment, so the next pull-up asks for the same page
					// again.
					fragment.page--;
					Toast.makeText(fragment.getActivity(),
							fragment.getString(R.string.loading_no_more_data),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				fragment.showNetworkError();
			} finally {
				// Runs for every non-null body handled, a JSON error included, so the state
				// returns to idle (4).
				fragment.refreshLayout.onRefreshComplete();
				fragment.loadState = 4;
			}
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		error.printStackTrace();
		fragment.showNetworkError();
		fragment.refreshLayout.onRefreshComplete();
		fragment.loadState = 4;
	}

}
