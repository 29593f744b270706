/*
 * Handles the server's reply to an award exchange started from CreditsAdapter. A null body stops
 * all work. Otherwise the point update, the delayed WallRefreshRunnable and the JSON parsing run
 * in that order. A bad points value or bad JSON skips only its own step.
 */
package com.privetix.android.adapter2;

import android.content.Intent;

import com.privetix.android.entity.AwardInfo;
import com.privetix.android.service.WallDataService;
import com.privetix.android.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the award's points off the shown total, refreshes the wall data 3 s later and shows the
 * server's answer (a card or a message).
 */
class AwardExchangeResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final CreditsAdapter adapter;
	final AwardInfo info;

	AwardExchangeResponseHandler(CreditsAdapter adapter, AwardInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		super.onSuccess(statusCode, headers, content);
		if (content == null) {
			return;
		}
		try {
			// With 500 shown and an award of "120", the total becomes 380; a non-numeric points
			// value leaves the total unchanged.
			adapter.activity.setPoints(adapter.activity.mPoints - Integer.parseInt(info.points));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		adapter.handler.postDelayed(new WallRefreshRunnable(adapter), 3000);
		try {
			JSONObject json = new JSONObject(content);
			Logger.log("CreditsAdapter", "兑换返回： " + json);
			// Absent or JSON-null keys become null, and data is also null when it isn't an object,
			// so showExchangeResult must accept nulls.
			String msg = json.isNull("msg") ? null : json.getString("msg");
			JSONObject data = json.isNull("data") ? null : json.optJSONObject("data");
			adapter.showExchangeResult(msg, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		// A failure only logs the stack trace; the points, the refresh and the message are left
		// untouched.
		error.printStackTrace();
	}

	static class WallRefreshRunnable implements Runnable {
		final CreditsAdapter adapter;

		WallRefreshRunnable(CreditsAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void run() {
			adapter.activity.startService(new Intent(adapter.activity, WallDataService.class));
		}
	}
}
