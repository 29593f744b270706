/*
 * Web view client for LieyouActivity. It shows an error page on load errors, shows loading until
 * the first page finishes, and injects a script into one fixed page. For clicked URLs, vidapp-vw
 * links call activity methods, a login URL opens LoginActivity, other non-http schemes go out as a
 * view intent, and web URLs reload in place with a from=android parameter.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privetix.android.util.Logger;

import java.net.URLDecoder;

class WebViewClientImpl extends WebViewClient {

	final LieyouActivity activity;
	
	WebViewClientImpl(LieyouActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,String description, String failingUrl){
		super.onReceivedError(view, errorCode, description, failingUrl);
		Logger.log("LieyouActivity", "onReceivedError(" + view + ", " + errorCode + ", " + description + ", " + failingUrl);
		activity.showErrorPage();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Logger.log("LieyouActivity", "onPageStarted:" + url);
		// The first finished page sets loadFailed to true; after that, page starts no longer show
		// loading.
		if(!activity.loadFailed){
			activity.showLoading(true);
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.log("LieyouActivity", "onPageFinished:" + url);
		if(!activity.loadFailed){
			activity.loadFailed = true;
			activity.showLoading(false);
		}else if(url.contains("pageType=video")){
		}
		// On one fixed page, the script is injected and exitOnBack is set, so the next back click
		// finishes the activity.
		if("http://cf.qq.com/web201105/gameinfo.shtml".equals(url)){
			view.loadUrl("javascript:" + buildReloadScript());
			activity.exitOnBack = true;
		}
	}

	String buildReloadScript(){
		String script = "var newscript = document.createElement(\"script\");";
		// The current time is added as a query value, so each injection requests a distinct script
		// URL.
		script += "newscript.src=\"http://www.vidapp.example/app/www/templates/zt/2014/sgzs-1/js/b.js?" + System.currentTimeMillis() + "\";";
		script += "newscript.onload=function(){reset_style();};";
		script += "document.body.appendChild(newscript);";
		return script;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url){
		Logger.log("LieyouActivity", "shouldOverrideUrlLoading:" + url);
		activity.pendingItems.add(url);
		// A URL equal to the previous one sends the web view back and stops there; for example, A
		// followed by A again goes back instead of reopening A.
		if(activity.pendingUrl == null || url == null || !url.equals(activity.pendingUrl)){
			activity.pendingUrl = url;
		}else if(url.equals(activity.pendingUrl)){
			activity.webView.goBack();
			return true;
		}
		if(url.contains(".qqvideo.tc.qq.com/") && url.contains(".mp4")){
			activity.openVideoPlayer(url);
		}else if(url.startsWith("vidapp-vw")){
			// Each custom link carries its argument after the last slash. The home, zone, game and
			// download arguments are URL-decoded; video arguments are passed raw.
			if(url.startsWith("vidapp-vw://home/")){
				String result = url.substring(url.lastIndexOf("/") + 1);
				activity.openCardPage(activity, URLDecoder.decode(result));
			}else if(url.startsWith("vidapp-vw://video/")){
				String result = url.substring(url.lastIndexOf("/") + 1);
				activity.loadCard(result);
			}else if(url.startsWith("vidapp-vw://zone/") || url.startsWith("vidapp-vw://game/")){
				String result = url.substring(url.lastIndexOf("/") + 1);
				activity.openChannel(activity, URLDecoder.decode(result));
			}else if(url.startsWith("vidapp-vw://download/")){
				String result = url.substring(url.lastIndexOf("/") + 1);
				Log.e("LieyouActivity", "str == "+result);
				activity.downloadFile2(URLDecoder.decode(result));
			}
		}else if(url.startsWith("http://m.vidapp.example/mobile/login.php")){
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
		}else if(!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")){
			try{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			// A URL without a query gets ?from=android, otherwise &from=android; for example
			// /a?x=1 becomes /a?x=1&from=android.
			view.loadUrl(url.indexOf("?") == -1 ? (url + "?from=android") : (url + "&from=android"));
		}
		return true;
	}
	
}
