/*
 * Handles the reply to a follow request by reading the integer code from the JSON body and showing
 * a toast for each outcome. On success it changes StarInfo objects shared with the adapter's list
 * and redraws the adapter.
 */
package com.privetix.android.adapter2;

import android.text.TextUtils;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.entity.StarInfo;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * code 0: 关注成功，列表里同一个大神都标成已关注；8401: 已经是粉丝；其他和失败: 提示关注失败。
 */
class StarIdolResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final StarAdapter adapter;
	final StarInfo info;

	StarIdolResponseHandler(StarAdapter adapter, StarInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		super.onSuccess(statusCode, headers, content);
		// An empty body returns with no toast and no state change.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		try {
			// A missing or non-numeric code becomes -2, which leads to the failure toast.
			int code = new JSONObject(content).optInt("code", -2);
			if (code == 0) {
				info.isMyIdol = true;
				// Every list entry with an equal bid is marked too, so all rows for this star show
				// as followed, not only the clicked one.
				for (StarInfo star : adapter.items) {
					if (star.getBid().equals(info.getBid())) {
						star.isMyIdol = true;
					}
				}
				// Redraws the adapter directly rather than through the list, so StarDataObserver
				// and its scroll hooks do not run.
				adapter.notifyDataSetChanged();
				Toast.makeText(adapter.context, R.string.video_detail_activity_dialog_add_idol_success,
						Toast.LENGTH_SHORT).show();
			} else if (code == 8401) {
				Toast.makeText(adapter.context, "你已经是" + info.getNickname() + "的粉丝了。", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(adapter.context, R.string.video_detail_activity_add_idol_fail, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(adapter.context, R.string.video_detail_activity_add_idol_fail, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// Any request failure shows the same failure toast as an unknown code.
		super.onFailure(error, content);
		Toast.makeText(adapter.context, R.string.video_detail_activity_add_idol_fail, Toast.LENGTH_SHORT).show();
	}
}
