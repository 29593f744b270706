/*
 * Handles the JSON reply for AwardsFragment's award list. It parses the data array into AwardInfo
 * objects and merges them into the fragment's taskList according to loadState. Every path posts
 * message 1 to the fragment's handler, completes the pull-to-refresh and sets loadState to 4;
 * inside the try block, the early returns reach the last two steps through finally. Network
 * failures and malformed replies decrement page, but never below 0.
 */
package com.privetix.android.fragment2;

import android.util.Log;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.entity.AwardInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AwardResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final AwardsFragment owner;

	AwardResponseHandler(AwardsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		super.onSuccess(statusCode, headers, response);
		// A null response sends the message, hides the loading screen, completes the refresh and
		// resets loadState.
		if (response == null) {
			owner.handler.sendEmptyMessage(1);
			owner.showLoadingState(false);
			owner.refreshView.onRefreshComplete();
			owner.loadState = 4;
		} else {
			try {
				JSONObject json = new JSONObject(response);

				// A missing or non-zero code, a total of 0, or a missing data key each show the
				// empty/error view and return early. The finally block still resets loadState.
				if (json.isNull("code")) {
					owner.showEmptyOrError();
					owner.handler.sendEmptyMessage(1);
					return;
				}
				if (json.optInt("code") != 0) {
					owner.showEmptyOrError();
					owner.handler.sendEmptyMessage(1);
					return;
				}

				// total is optional. When it is absent, itemCount keeps whatever an earlier reply
				// set, and the zero check below uses that value.
				if (!json.isNull("total"))
					owner.itemCount = json.optInt("total");
				if (owner.itemCount == 0) {
					owner.showEmptyOrError();
					owner.handler.sendEmptyMessage(1);
					return;
				}

				if (json.isNull("data")) {
					owner.showEmptyOrError();
					owner.handler.sendEmptyMessage(1);
					return;
				}

				JSONArray items = json.getJSONArray("data");

				Log.i("AdwardsFragment", "items == " + items);
				ArrayList<AwardInfo> trophys = new ArrayList<AwardInfo>();
				JSONObject object;
				// optJSONObject yields null for an element that is not an object, so that element
				// is skipped instead of failing the whole parse.
				for (int i = 0; i < items.length(); i++) {
					object = items.optJSONObject(i);
					if (object != null) {
						trophys.add(new AwardInfo(object));
					}
				}
				// loadState 1 and 3 replace the list, with a toast only for 1, and other states
				// such as 0 append. A data array that holds no objects shows the empty/error view
				// instead.
				if (trophys != null && trophys.size() > 0) {
					if (owner.loadState == 1) {
						owner.taskList.clear();
						Toast.makeText(owner.activity,
								owner.getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT)
								.show();
					} else if (owner.loadState == 3) {
						owner.taskList.clear();
					}
					owner.taskList.addAll(trophys);
				} else {
					owner.showEmptyOrError();
				}
				owner.handler.sendEmptyMessage(1);
				owner.showLoadingState(false);
			} catch (JSONException e1) {
				// A malformed reply steps the page back in the same way as a network failure.
				if (owner.page > 0)
					owner.page--;
				e1.printStackTrace();
				owner.showEmptyOrError();
				owner.handler.sendEmptyMessage(1);
			} finally {
				owner.refreshView.onRefreshComplete();
				owner.loadState = 4;
			}
		}
	}

	/**
	 * Does the same cleanup as a malformed reply, but posts message 1 last, after loadState is
	 * already 4.
	 */
	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		if (owner.page > 0)
			owner.page--;
		error.printStackTrace();
		owner.showEmptyOrError();
		owner.refreshView.onRefreshComplete();
		owner.loadState = 4;
		owner.handler.sendEmptyMessage(1);
	}
}
