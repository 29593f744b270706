/*
 * Drives the login web page: it reports load errors, shows a loading state only until the first
 * page finishes, and intercepts a callback URL that carries the login result as JSON. Other links
 * load in the same WebView. When the JSON has code 1, login info is saved and the host activity
 * finishes with result code 102 and nickname, id and VIP level extras. The host's pageFinished and
 * refreshing flags are read and updated here.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.privetix.android.util.Logger;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class LoginWebViewClient extends WebViewClient {
	final WebLoginActivity host;
	final WebLoginActivity.PageState pageState;

	LoginWebViewClient(WebLoginActivity host, WebLoginActivity.PageState pageState) {
		this.host = host;
		this.pageState = pageState;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Logger.log(host.TAG, "onReceivedError(" + view + ", " + errorCode + ", " + description + ", " + failingUrl);
		this.host.showLoadError(view, pageState);
		// A refresh in progress is reported as failed, and its flag is cleared.
		if (host.refreshing) {
			host.refreshing = false;
			Toast.makeText(host.activity, "刷新失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap jsomParams) {
		super.onPageStarted(view, url, jsomParams);
		Logger.log(host.TAG, "onPageStarted:" + url);
		// After the first page finishes, later navigations no longer show the loading state.
		if (!host.pageFinished) {
			host.setPageLoading(view, true, pageState);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.log(host.TAG, "onPageFinished:" + url);
		if (!host.pageFinished) {
			host.pageFinished = true;
			this.host.setPageLoading(view, false, pageState);
		}
		// refreshPage runs after every finished load, not only the first one.
		host.refreshPage();
		if (host.refreshing) {
			host.refreshing = false;
			Toast.makeText(host.activity, "刷新成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.log(host.TAG, "shouldOverrideUrlLoading:" + url);
		// Callback URLs are handled in the app and others load in this view; both paths return
		// true, telling WebView the app has handled the URL.
		if (url.startsWith("privetix-vw://qqlogin/")) {// 回调至APP的URL
			return loadCallBackUrl(view, url);
		} else {
			view.loadUrl(url);
		}
		return true;
	}

	/**
	 * webView加载成功的回调url
	 */
	private boolean loadCallBackUrl(WebView view, String url) {
		boolean loadSuccess = false;
		try {
			Logger.log(host.TAG, url);
			// The payload is the URL-decoded text after the last '/', e.g. %7B%22code%22%3A1%7D
			// decodes to {"code":1}.
			String param = url.substring(url.lastIndexOf("/") + 1);
			param = URLDecoder.decode(param);
			JSONObject jsonObj = new JSONObject(param);
			// optInt gives 0 for a missing or non-numeric code, which is treated as failure.
			int code = jsonObj.optInt("code");// 1为成功
			String[] keys = new String[] { "at", "t", "f", "b", "n", "wvp" };
			String[] values = new String[keys.length];
			for (int i = 0; i < keys.length; i++) {
				values[i] = jsonObj.optString(keys[i]);
			}
			// optString gives "" for a missing key, so an absent "wvp" becomes "0".
			if (values[5].equals("")) {
				values[5] = "0";
			}
			if (code == 1) {
				lieyouCallBack(1, values);
				loadSuccess = true;
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged; the activity stays open.
			e.printStackTrace();
		}

		// Both outcomes return true, so the callback URL is never loaded in the WebView.
		if (!loadSuccess) {
			return true;
		}

		return true;
	}

	/**
	 * 登陆成功
	 */
	void lieyouCallBack(int code, String[] callBackParam) {
		// Login info is saved before the activity finishes.
		host.saveLoginInfo();
		Intent intent = new Intent();
		// Indexes follow the keys array: 4 is "n", 3 is "b" and 5 is "wvp".
		intent.putExtra("nickName", callBackParam[4]);
		intent.putExtra("bid", callBackParam[3]);
		intent.putExtra("vipLevel", callBackParam[5]);
		host.activity.setResult(102, intent);
		host.activity.finish();
	}
}
