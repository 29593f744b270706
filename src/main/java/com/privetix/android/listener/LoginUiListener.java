/*
 * Receives the result of a login SDK call and reports it through DialogUtil. onComplete handles a
 * null result and an empty JSON object alike, showing one dialog and stopping. For any other
 * result it shows the response text and then passes it to onLoginSuccess, which does nothing
 * unless a subclass overrides it.
 */
package com.privetix.android.listener;

import android.app.Activity;
import android.content.Context;

import com.privetix.android.ads.DialogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginUiListener implements IUiListener {
	Activity activity;

	public LoginUiListener(Activity activity) {
		this.activity = activity;
	}

	/**
	 * doComplete 返回成功值
	 */

	protected void onLoginSuccess(JSONObject value) {

	}

	@Override
	public void onComplete(Object doComplete) {
		if (doComplete == null) {
			DialogUtil.showDialog((Context) activity, "返回为空", "登录失败");
			return;
		}

		// The result is cast directly, so a non-null result must be a JSONObject.
		JSONObject jsonResponse = (JSONObject) doComplete;
		if (jsonResponse != null && jsonResponse.length() == 0) {
			DialogUtil.showDialog((Context) activity, "返回为空", "登录失败");
			return;
		}
		DialogUtil.showDialog((Context) activity, doComplete.toString(), "登录成功");
		onLoginSuccess((JSONObject) doComplete);
	}

	/**
	 * 登录出错
	 */
	@Override
	public void onError(UiError e) {
		DialogUtil.showMessage(activity, "onError: " + e.errorDetail);
		DialogUtil.dismiss();
	}

	/**
	 * 登录取消
	 */
	@Override
	public void onCancel() {
		DialogUtil.showMessage(activity, "onCancel: ");
		DialogUtil.dismiss();
	}
}
