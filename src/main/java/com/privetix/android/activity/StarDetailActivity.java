/*
 * Hosts a web page in a WebView and turns a login callback link into an activity result. onCreate
 * finds the views first, then builds the action bar, then sets up the WebView. The order matters
 * because initWebView starts the first load, and its callbacks switch the loading and error panels
 * that initView looked up. The WebViewClient moves the screen between three states: loading panel,
 * page, and error panel. isReloadMode, set only by the retry and refresh clicks, decides whether
 * the refresh icon spins during a load. A login link with code 1 copies the site's cookies to the
 * HTTP client before the activity returns its result and finishes.
 */
package com.privetix.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CookieSyncUtils;
import com.privetix.android.view.MyActionBarView;

import java.net.URLDecoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the privetix mobile site in a WebView. A qqlogin-scheme link ends the activity with result
 * code 102, returning nickName, bid and vipLevel extras.
 */
public class StarDetailActivity extends BaseSherlockActivity implements View.OnClickListener{
	private static final String TAG = "InfomationDetailActivity";
	private static final String QQLOGIN = "privetix-vw://qqlogin/";
	private WebView mWebView;
	private RelativeLayout rlNetworkLoading;
	private RelativeLayout rlNetworkLoadError;
	private Button btnRetry;
	private String baseUrl;
	private boolean isLoadedHomePage;
	/**
	 * This is true from a retry or refresh click until the next page finishes or fails, and both
	 * of those callbacks set it back to false.
	 */
	private boolean isReloadMode = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		setContentView(R.layout.activity_detail_star);
		// The animation is built before initWebView starts the first load, so showNetWorkLoading
		// already has it when the first onPageStarted arrives.
		refredshAnimation = getRotateAnimation();
		initView();
		initActionBar();
		initWebView();
		// On re-creation, the WebView state saved in onSaveInstanceState is restored after
		// initWebView has already requested the first page.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		}
		// title still holds its declared value here, because nothing in this class assigns it.
		mPageName = "web_"+title;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This pairs with restoreState in onCreate, so the WebView's history survives re-creation
		// of the activity.
		mWebView.saveState(outState);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility", "NewApi" })
	private void initWebView() {
		baseUrl = "http://m.privetix.com";
		Logger.i(TAG, "baseUrl:"+baseUrl);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// An alpha of 1 out of 255 gives an almost fully transparent black background.
		mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// LOAD_NO_CACHE sends every page load to the network instead of the HTTP cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// The WebView takes focus on touch down or up so that fields in the page can receive key
		// input. Returning false still lets the WebView handle the touch itself.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Logger.i(TAG, "onReceivedError("+view+", "+errorCode+", "+description+", "+failingUrl);
				Log.e("spy", "onReceivedError isReloadMode == "+isReloadMode);
				// Any load error hides both the page and the loading panel and shows the panel
				// that holds the retry button.
				showNetWorkErrorHint();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.i(TAG, "onPageStarted:"+url);
				Log.e("spy", "onPageStarted isReloadMode == "+isReloadMode);
				// Every page start, including links followed inside the page, hides the WebView
				// behind the loading panel until onPageFinished or onReceivedError.
				showNetWorkLoading(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.i(TAG, "onPageFinished:"+url);
				Log.e("spy", "onPageFinished isReloadMode == "+isReloadMode);
				isLoadedHomePage = true;
				showNetWorkLoading(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {	
				Logger.i(TAG, "shouldOverrideUrlLoading:"+url);
				if(url.startsWith(QQLOGIN)){
					try {
						Logger.i(TAG, url);
						// The payload is the text after the last slash, URL-decoded. For example,
						// a link ending in "/%7B%22code%22%3A1%7D" decodes to {"code":1}.
						String jsonStr = url.substring(url.lastIndexOf("/")+1);
						JSONObject json = new JSONObject(URLDecoder.decode(jsonStr));
						// optInt returns 0 when "code" is missing or not a number, so such a
						// payload takes the failure path.
						int code = json.optInt("code");
						// values[i] holds the string for keys[i], or "" when the key is absent.
						// Index 4 becomes nickName, index 3 becomes bid and index 5 becomes
						// vipLevel.
						String[] keys = new String[]{"at", "t", "f", "b", "n", "wvp"};
						String[] values = new String[keys.length];
						for(int i = 0; i < keys.length; i++){
							values[i] = json.optString(keys[i]);
						}
						// An empty vipLevel is reported as "0", so the caller always receives a
						// non-empty level.
						if(values[5].equals("")){
							values[5] = "0";
						}
						if(code==1){//登陆成功
							// The WebView's privetix.com cookies are copied into the HTTP client
							// before the result is delivered and the activity closes.
							syncCookiesToHttpClient();
							Intent i = new Intent();
							i.putExtra("nickName", values[4]);
							i.putExtra("bid", values[3]);
							i.putExtra("vipLevel", values[5]);
							setResult(102, i);
							finish();
							return true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A bad payload or a code other than 1 is consumed here, so the WebView does not
					// try to load the custom scheme.
					return true;
					
				}
				// Every other link is loaded in this same WebView, and returning true stops the
				// system from also handling it.
				view.loadUrl(url);
				return true;
			}
		});
		// This first load triggers onPageStarted, which puts up the loading panel before the page
		// appears.
		mWebView.loadUrl(baseUrl);
	}

	//刷新动画
	Animation refredshAnimation = null;
	/**
	 * Spins its view one full turn per second about its own center, at constant speed and with no
	 * end. It keeps running until clearAnimation is called.
	 */
	private Animation getRotateAnimation(){
		RotateAnimation rotate  = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();  
		rotate.setDuration(1000); //设置动画持续时间为1秒  
		rotate.setRepeatCount(Animation.INFINITE); //设置重复次数
		rotate.setInterpolator(lin); //不停顿  
		return rotate;
	}
	/**
	 * Reads the WebView cookies for the site's domain and hands them to CookieSyncUtils with an
	 * expiry 14 days from now. createInstance must run first, because
	 * CookieSyncManager.getInstance throws if no instance exists.
	 */
	protected void syncCookiesToHttpClient() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance(); 
		String cookieString = cookieManager.getCookie("privetix.com");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, 14);
		CookieSyncUtils.setCookiesToHttpClient(cookieString,"privetix.com",c.getTime());
		CookieSyncManager.getInstance().sync();
	}
	private void showNetWorkErrorHint() {
		rlNetworkLoading.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		rlNetworkLoadError.setVisibility(View.VISIBLE);
		// An error ends a reload, so the flag is cleared and any spinning refresh icon stops.
		isReloadMode = false;
		if (ibtnRefresh != null) {
			ibtnRefresh.clearAnimation();
		}
	}

	private void showNetWorkLoading(boolean isLoading) {
		if(isLoading){
			rlNetworkLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			rlNetworkLoadError.setVisibility(View.GONE);
			// The refresh icon spins only for loads started by the refresh or retry buttons. This
			// screen's bar (MyActionBarView) has no refresh button, so ibtnRefresh stays null.
			if(isReloadMode && ibtnRefresh != null){
				ibtnRefresh.startAnimation(refredshAnimation);
			}
		}else{
			rlNetworkLoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			rlNetworkLoadError.setVisibility(View.GONE);
			// A finished page also ends the reload, which keeps the next ordinary link load from
			// spinning the icon.
			isReloadMode = false;
			if (ibtnRefresh != null) {
				ibtnRefresh.clearAnimation();
			}
		}
	}
	/**
	 * This one value supplies both the action bar title and the page name set in onCreate.
	 */
	private String title = "faker";
	private void initActionBar() {
		// Because DISPLAY_SHOW_CUSTOM is the only option set, the bar shows just this custom view.
		MyActionBarView customView = new MyActionBarView(this);
		customView.setTitle(title);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		actionBar.setCustomView(customView);
	}
	private ImageButton ibtnback;
	private TextView tvTitle;
	private ImageButton ibtnSearch;
	private ImageButton ibtnRefresh;
	private void initView() {
		mWebView = (WebView) findViewById(R.id.mWebView);
		rlNetworkLoading = (RelativeLayout) findViewById(R.id.network_loading);
		rlNetworkLoadError = (RelativeLayout) findViewById(R.id.network_load_error);
		btnRetry = (Button) rlNetworkLoadError.findViewById(R.id.btn_retry);
		// Only the retry button is registered with onClick here.
		btnRetry.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's history, and only when no history is left does it
		// close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ibtn_back:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}else{
				finish();
			}
			break;
		case R.id.ibtn_search:
			Intent intent = new Intent(StarDetailActivity.this,
					SearchKeyWordActivity.class);
			startActivity(intent);
			break;
		case R.id.ibtn_refresh:
			// Refresh and retry both set the flag before reload(), so the onPageStarted that
			// follows spins the refresh icon.
			isReloadMode = true;
			mWebView.reload();
			break;
		case R.id.btn_retry:
			isReloadMode = true;
			mWebView.reload();
			break;
		}
		
	}
}
