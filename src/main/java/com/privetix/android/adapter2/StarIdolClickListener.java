/*
 * Sends the follow request for one star as a GET with the action, an auth token and the star's
 * bid. The reply goes to StarIdolResponseHandler, which updates the rows and shows the result.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.LoginActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.net.HttpClient2;
import com.loopj.android.http.RequestParams;

/**
 * 加关注：未登录（或用户信息还没取到）时打开登录页，否则发送关注请求。
 */
class StarIdolClickListener implements View.OnClickListener {
	private static final String SUBSCRIBE_URL = "https://www.video-portal.example/apps/subscribe.php";

	final StarAdapter adapter;
	final StarInfo info;

	StarIdolClickListener(StarAdapter adapter, StarInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		// All three checks must pass; if any of them fails, the login page opens and no request is
		// sent.
		if (!PrivetixApplication.isLogined() || PrivetixApplication.loginUserInfo == null
				|| PrivetixApplication.userExtraInfo == null) {
			adapter.context.startActivity(new Intent(adapter.context, LoginActivity.class));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("action", "addSubscribe");
		params.put("atoken", HttpClient2.buildAuthToken());
		// The bid identifies the star to follow, and the response handler later matches rows on
		// it.
		params.put("bid", info.getBid());
		HttpClient2.get(SUBSCRIBE_URL, params, new StarIdolResponseHandler(adapter, info));
	}
}
