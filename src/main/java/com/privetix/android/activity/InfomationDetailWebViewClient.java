/*
 * Web view client for InfomationDetailActivity. It shows an error page on load errors and shows
 * loading on every page start, clearing it on every finish. It turns a custom-scheme login
 * callback URL into a login result for the caller, and loads any other URL in the same web view.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privetix.android.util.Logger;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class InfomationDetailWebViewClient extends WebViewClient{

	final InfomationDetailActivity activity;
	
	InfomationDetailWebViewClient(InfomationDetailActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,String description, String failingUrl){
		super.onReceivedError(view, errorCode, description, failingUrl);
		Logger.log("InfomationDetailActivity", "onReceivedError(" + view + ", " + errorCode + ", " + description + ", " + failingUrl);
		Log.e("spy","onReceivedError isReloadMode == "+activity.reloadMode);
		activity.showErrorPage();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Logger.log("InfomationDetailActivity", "onPageStarted:" + url);
		Log.e("spy","onPageStarted isReloadMode == "+activity.reloadMode);
		activity.setLoadingState(true);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.log("InfomationDetailActivity", "onPageFinished:" + url);
		Log.e("spy","onPageFinished isReloadMode == "+activity.reloadMode);
		// loaded and the loading state are updated for every page, not just the first.
		activity.loaded = true;
		activity.setLoadingState(false);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url){
		Logger.log("InfomationDetailActivity", "shouldOverrideUrlLoading:" + url);
		if(url.startsWith("vidapp-vw://qqlogin/")){
			try {
				Logger.log("InfomationDetailActivity", url);
				// Only the text after the last slash is decoded and parsed, so a raw slash inside
				// the payload would cut it short.
				String urlStr = url.substring(url.lastIndexOf("/") + 1);
				JSONObject jb = new JSONObject(URLDecoder.decode(urlStr));
				int code = jb.optInt("code");
				String[] keys = new String[]{"at", "t", "f", "b", "n", "wvp"};
				String[] values = new String[keys.length];
				// Keys are read in the order at, t, f, b, n, wvp; only b, n and wvp (indexes 3 to
				// 5) reach the result.
				for(int i=0; i<keys.length; i++){
					values[i] = jb.optString(keys[i]);
				}
				if(values[5].equals("")){
					values[5] = "0";
				}
				// Code 1 calls onLoginSuccess, returns result 102 with nickName, bid and vipLevel,
				// and finishes. Any other code, or a JSON error, gets the default handling.
				if(code == 1){
					activity.onLoginSuccess();
					Intent data = new Intent();
					data.putExtra("nickName", values[4]);
					data.putExtra("bid", values[3]);
					data.putExtra("vipLevel", values[5]);
					activity.setResult(102, data);
					activity.finish();
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}else{
			view.loadUrl(url);
			return true;
		}
	}
}
