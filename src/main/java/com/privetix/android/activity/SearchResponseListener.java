/*
 * Callback for SearchResultActivity's search request, driven by the activity's mode field set
 * before each request. On success it has the activity parse "data" into VideoInfo objects, merges
 * them into videoList, and updates the loading view and result count. On failure it shows the
 * error panel or only ends loading, depending on mode. Both paths end the pull-to-refresh and set
 * mode to 4.
 */
package com.privetix.android.activity;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.net.ApiRequest;
import com.privetix.android.util.Logger;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a search answer {"data": [videos], "total": n}. A new search (mode 3) and a refresh (1)
 * replace the list, loading more (0) appends to it.
 */
class SearchResponseListener implements ApiRequest.DataLoaderListener {

	final SearchResultActivity activity;

	SearchResponseListener(SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		Logger.log("SearchResultActivity", response);
		if (response != null && !"".equals(response)) {
			try {
				JSONObject json = new JSONObject(response);
				// A null "data" becomes new JSONArray(""), which throws JSONException. That case
				// then goes through the catch below, like any parse error.
				JSONArray videos = new JSONArray(json.isNull("data") ? "" : json.getString("data"));
				int total = json.isNull("total") ? 0 : json.getInt("total");
				if (videos.length() > 0) {
					ArrayList<VideoInfo> list = activity.parseVideos(videos);
					// If parseVideos yields nothing, videoList is left as it was, but loading
					// still ends and the total is shown.
					if (list != null && list.size() > 0) {
						if (activity.mode == 1) {
							activity.videoList.clear();
							Toast.makeText(activity, activity.getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
						} else if (activity.mode == 3) {
							activity.videoList.clear();
						}
						activity.videoList.addAll(list);
					}
					activity.showLoadingState(false);
					activity.showResultCount(total);
				} else if (activity.mode == 3) {
					activity.showResultCount(0);
				} else if (activity.mode == 0) {
					Toast.makeText(activity, activity.getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (activity.mode == 3) {
					activity.showError();
					activity.resultCountView.setText("共搜索到0个作品");
				} else {
					activity.showLoadingState(false);
				}
			}
		}
		// Runs after every success, parsed or not. Resetting mode to 4 means each new request must
		// set its own mode again.
		activity.refreshView.onRefreshComplete();
		activity.mode = 4;
	}

	@Override
	public void onFailure(Throwable throwable, String errorResponse) {
		Logger.log("SearchResultActivity", "onFailure:" + throwable.getMessage());
		if (activity.mode == 3) {
			activity.showError();
			activity.resultCountView.setText("共搜索到0个作品");
		} else {
			if (activity.mode == 1) {
				Toast.makeText(activity, activity.getResources().getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
			}
			activity.showLoadingState(false);
		}
		activity.refreshView.onRefreshComplete();
		activity.mode = 4;
	}
}
