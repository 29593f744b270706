/*
 * Shows the page named by the "url" extra in a WebView under a custom action bar, and switches
 * between a loading panel, the WebView and an error panel with a retry button. The WebViewClient
 * drives those panels through two flags: isLoadError is cleared on each page start and set by an
 * error, and isLoadedHomePage turns true after the first clean finish. Links under the QQLOGIN
 * scheme carry a JSON payload; on code 1 the WebView cookies are copied to the HTTP client and the
 * activity finishes with result 102 plus nickname, bid and vip level. Any other link is loaded
 * again with a from=android parameter added.
 */
package com.privetix.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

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

public class CommonWebViewActivity extends BaseSherlockActivity implements View.OnClickListener {

	private static final String TAG = "WebViewActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		setContentView(R.layout.activity_webview);

		// initView must run first, because setUpListener and initWebView use the view fields it
		// fills.
		initView();
		setUpListener();
		initActionBar();
		
		initWebView();
		
		// restoreState runs after initWebView has already called loadUrl on baseUrl, so a
		// recreated activity puts the saved history back over that fresh load.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		}
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView back/forward list in the bundle so that onCreate can restore it.
		mWebView.saveState(outState);
	}

	/**
	 * Starting URL from the "url" extra, reloaded by the retry button; null when the extra is
	 * absent.
	 */
	private String baseUrl;
	
	@SuppressLint("SetJavaScriptEnabled") private void initWebView() {
		
		
		baseUrl = getIntent().getStringExtra("url");
		
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// An alpha of 1 out of 255 makes the background almost fully transparent black.
		mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// LOAD_NO_CACHE sends every load to the network instead of the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// On touch down or up the WebView requests focus if it lacks it; returning false still
		// lets the WebView handle the touch itself.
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
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Logger.i(TAG, "onReceivedError(" + view + ", " + errorCode + ", " + description + ", " + failingUrl);
				// The flag keeps onPageFinished from swapping the WebView back in for this load,
				// so the error panel stays until retry.
				isLoadError = true;
				showNetWorkErrorHint();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.i(TAG, "onPageStarted:" + url);
				// Each new load clears the error flag; the loading panel appears only while the
				// first page has not yet finished cleanly.
				isLoadError = false;
				if (!isLoadedHomePage)
					showNetWorkLoading(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.i(TAG, "onPageFinished:" + url);

				// Only the first error-free finish hides the loading panel and reveals the
				// WebView.
				if (!isLoadedHomePage && !isLoadError) {
					isLoadedHomePage = true;
					
					showNetWorkLoading(false);
				}

			}

			private static final String QQLOGIN = "portal-vw://qqlogin/";

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i(TAG, "shouldOverrideUrlLoading:" + url);

				if (url.startsWith(QQLOGIN)) {

					// qq login !!
					try {
						Logger.i(TAG, url);
						// The text after the last slash is the URL-encoded JSON payload; for
						// example, a link ending in /%7B%22code%22%3A1%7D decodes to {"code":1}.
						String tempStr = url.substring(url.lastIndexOf("/") + 1);

						JSONObject qqInfo = new JSONObject(URLDecoder.decode(tempStr));
						int code = qqInfo.optInt("code");

						// Values are read by position, so index 3 is b, 4 is n and 5 is wvp;
						// optString gives an empty string for a missing key.
						String[] keys = new String[] { "at", "t", "f", "b", "n", "wvp" };
						String[] vaules = new String[keys.length];
						for (int i = 0; i < keys.length; i++) {
							vaules[i] = qqInfo.optString(keys[i]);
						}
						// An empty or missing wvp becomes "0", so the vipLevel extra is never
						// empty.
						if (vaules[5].equals(""))
							vaules[5] = "0";

						// Any other code, or a JSONException, falls through to return true without
						// finishing, so the current page stays and nothing loads.
						if (code == 1) {// login success!!

							// Cookies are copied before finish so the HTTP client already holds
							// the WebView cookies when the caller gets result 102.
							syncCookiesToHttpClient();

							Intent data = new Intent();
							data.putExtra("nickName", vaules[4]);
							data.putExtra("bid", vaules[3]);
							data.putExtra("vipLevel", vaules[5]);

							setResult(102, data);
							finish();

							return true;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					return true;
				} else {

					// The marker is joined with & when a query already exists and with ?
					// otherwise; for example, a.html?x=1 loads as a.html?x=1&from=android.
					if (url.indexOf("?") != -1)
						view.loadUrl(url + "&from=android");
					else
						view.loadUrl(url + "?from=android");
				}
				// Returning true means the WebView does not load the original URL itself.
				return true;
			}

		});
		mWebView.loadUrl(baseUrl);

	}

	/**
	 * Copies the WebView cookie string for the portal host into the HTTP client through
	 * CookieSyncUtils with an expiry 14 days from now, then flushes the WebView cookie store.
	 * createInstance must come before CookieSyncManager.getInstance(), which throws if no instance
	 * exists.
	 */
	protected void syncCookiesToHttpClient() {

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie("portal.example");

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 14);

		CookieSyncUtils.setCookiesToHttpClient(cookie, "portal.example", calendar.getTime());

		CookieSyncManager.getInstance().sync();

	}
	
	
	/**
	 * Set once by the first clean onPageFinished and never cleared, so the loading panel belongs
	 * to the first page only.
	 */
	private boolean isLoadedHomePage;
	private boolean isLoadError;

	/**
	 * 显示无网络错误提示
	 */
	private void showNetWorkErrorHint() {
		rlNetworkLoading.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		rlNetworkLoadError.setVisibility(View.VISIBLE);
	}
	/**
	 * true shows only the loading panel and false shows only the WebView; both hide the error
	 * panel.
	 */
	private void showNetWorkLoading(boolean isStart) {
		if (isStart) {
			rlNetworkLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			rlNetworkLoadError.setVisibility(View.GONE);
		} else {
			rlNetworkLoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			rlNetworkLoadError.setVisibility(View.GONE);
		}
	}
	
	private void initActionBar() {
		MyActionBarView customView = new MyActionBarView(this);
		String title = getIntent().getStringExtra("title");
		customView.setTitle(title);

		ActionBar actionBar = getSupportActionBar();
		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM; used as the whole option mask, it shows the custom
		// view and turns off the default title and home icon.
		actionBar.setDisplayOptions(16);
		actionBar.setCustomView(customView);
	}
	

	private WebView mWebView;
	private RelativeLayout rlNetworkLoading;
	private RelativeLayout rlNetworkLoadError;
	private Button btnRetry;

	private ImageButton ibtnBack;

	private void initView() {

		mWebView = (WebView) findViewById(R.id.mWebView);
		rlNetworkLoading = (RelativeLayout) findViewById(R.id.network_loading);
		rlNetworkLoadError = (RelativeLayout) findViewById(R.id.network_load_error);
		btnRetry = (Button)rlNetworkLoadError.findViewById(R.id.btn_retry);
	}
	private void setUpListener() {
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

		/*
		 * 在键盘的返回下键被按下 判断当前Webview历史是否已经到了最开始的记录， 如果是，则直接关闭当前Activity，
		 * 若不是，则返回上一个页面
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}

		if (keyCode ==KeyEvent.KEYCODE_BACK ) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Retry reloads baseUrl, and onPageStarted and onPageFinished then decide which panel
		// shows.
		switch (v.getId()) {
		case R.id.ibtn_back:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			break;

		case R.id.btn_retry:
			mWebView.loadUrl(baseUrl);
			break;
		default:
			break;
		}
	}


}
