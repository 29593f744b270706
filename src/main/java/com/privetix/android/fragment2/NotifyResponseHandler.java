/*
 * Handles the reply to StarFragment2.checkNotifications. It reads data.isIdols, an object keyed by
 * star bid, and sets isMyIdol for the loaded stars found in it. Every path ends the same way: the
 * adapter is set up, loading is hidden, the pull refresh completes and state becomes 4. So an
 * empty body, a missing object, bad JSON or a failed request all close the load.
 */
package com.privetix.android.fragment2;

import android.text.TextUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

 class NotifyResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	 final StarFragment2 owner;

	NotifyResponseHandler(StarFragment2 starFragment2) {
		owner = starFragment2;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		super.onSuccess(statusCode, headers, content);
		try {
			if (TextUtils.isEmpty(content))
				finishRefresh();
			else {
				JSONObject json = new JSONObject(content);
				JSONObject dataObject = json.optJSONObject("data");
				if (dataObject == null)
					finishRefresh();
				else {
					JSONObject isIdolsObject = dataObject.optJSONObject("isIdols");
					if (isIdolsObject == null)
						finishRefresh();
					else {
						for (int i = 0; i < owner.starList.size(); i++) {
							// Stars whose bid is absent or null keep their old flag. E.g. isIdols
							// {"7":"1","9":"0"} marks star 7 as followed, clears star 9 and leaves
							// star 11 untouched.
							if (!isIdolsObject.isNull(owner.starList.get(i).getBid()))
								owner.starList.get(i).isMyIdol = "1".equals(isIdolsObject.optString(owner.starList.get(i)
										.getBid()));
						}

						owner.initAdapter();
						owner.showLoading(false);
						owner.refreshView.onRefreshComplete();
						owner.state = 4;

						if (owner.adapter != null)
							owner.adapter.notifyDataSetChanged();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			finishRefresh();
		}
	}

	@Override
	public void onFailure(Throwable error, String response) {
		super.onFailure(error, response);
		finishRefresh();
	}

	void finishRefresh() {
		owner.initAdapter();
		owner.showLoading(false);
		owner.refreshView.onRefreshComplete();
		owner.state = 4;
		owner.refreshView.onRefreshComplete();
		owner.state = 4;
	}
}
