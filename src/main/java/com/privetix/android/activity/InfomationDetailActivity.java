/*
 * Shows a mobile web site in a WebView and switches between a loading panel, an error panel and
 * the page as the WebViewClient callbacks fire. onCreate sets up the views, the custom action bar
 * and then the WebView, whose setup ends by loading baseUrl. The click handlers and the callbacks
 * share isReloadMode and hasLoadError, which decide whether the refresh icon spins and whether a
 * finished load may reveal the page. Links stay inside the WebView, except URLs with the QQLOGIN
 * prefix, whose JSON payload can end the activity with result 102. Back first steps through the
 * WebView history and only then finishes.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CookieSyncUtils;

import java.net.URLDecoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>类说明:资讯详情界面</p>
 */
public class InfomationDetailActivity extends BaseSherlockActivity implements
		View.OnClickListener {

	private final static String TAG = "InfomationDetailActivity";
	private WebView mWebView;
	private String baseUrl;
	/**
	 * Becomes true when any page finishes loading; nothing in this class sets it back to false.
	 */
	private boolean isLoadedHomePage;
	/**
	 * URLs with this prefix are intercepted, and everything after their last '/' is read as a
	 * URL-encoded JSON object.
	 */
	private final static String QQLOGIN = "videosite-vw://qqlogin/";

	private RelativeLayout rlNetworkLoading;
	private RelativeLayout rlNetworkLoadError;

	private Button btnRetry;
	
	/**
	 * True from a refresh or retry click until the next finished load or error; while it is true,
	 * onPageStarted spins the refresh icon.
	 */
	private boolean isReloadMode = false;
	/**
	 * Set by onReceivedError and cleared by onPageStarted, so the onPageFinished call that still
	 * follows a failed load does not hide the error panel.
	 */
	private boolean hasLoadError = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		mPageName = TAG;
		setContentView(R.layout.activity_detail_infomation);
		refredshAnimation = getRotateAnimation();
		// initView and initActionBar must run before initWebView, because its loadUrl triggers
		// callbacks that use rlNetworkLoading, mWebView and ibtnRefresh.
		initView();
		initActionBar();
		initWebView();
		// When the activity is recreated, the saved history replaces the one that initWebView just
		// began with baseUrl.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//保存webView浏览状态
		mWebView.saveState(outState);
	}
	private void initWebView() {
		baseUrl = "http://m.videosite.example";
		Logger.i(TAG, "baseUrl:" + baseUrl);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// An alpha of 1 out of 255 makes the background almost fully transparent.
		mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));// 设置web的背景色
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true); //DOM Storage
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE); //不使用缓存
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Requests focus on press and release so the WebView holds focus for input in the page;
		// returning false leaves the normal handling of the touch in place.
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
				Logger.i(TAG, "onReceivedError(" + view + ", " + errorCode + ", " + description + ", " + failingUrl);
				Log.e("spy", "onReceivedError isReloadMode == "+isReloadMode);
				// The flag is set before the error panel is shown, so the onPageFinished call that
				// follows sees it.
				hasLoadError = true;
				showNetWorkErrorHint();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.i(TAG, "onPageStarted:" + url);
				Log.e("spy", "onPageStarted isReloadMode == "+isReloadMode);
				hasLoadError = false;
				showNetWorkLoading(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.i(TAG, "onPageFinished:" + url);
				Log.e("spy", "onPageFinished isReloadMode == "+isReloadMode);
				isLoadedHomePage = true;
				// If no error was recorded since onPageStarted, the page is shown and any reload
				// mode ends; otherwise the error panel stays.
				if (!hasLoadError) {
					showNetWorkLoading(false);
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i(TAG, "shouldOverrideUrlLoading:" + url);

				if (url.startsWith(QQLOGIN)) { // 登录后的处理
					try {
						Logger.i(TAG, url);
						String[] names = new String[] { "at", "t", "f", "b",
								"n", "wvp" };
						String param = url.substring(url.lastIndexOf("/") + 1);
						JSONObject obj = new JSONObject(URLDecoder.decode(param));
						// optInt gives 0 for a missing code, so that case counts as no success,
						// and optString gives "" for each missing name.
						int code = obj.optInt("code");
						String[] vaules = new String[names.length];
						for (int i = 0; i < names.length; i++) {
							vaules[i] = obj.optString(names[i]);
						}
						// An empty wvp value makes vipLevel "0".
						if (vaules[5].equals("")) {
							vaules[5] = "0";
						}
						if (code == 1) { // 登录成功
							// Cookies are copied to the HTTP client before the result is returned
							// and the activity closes.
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
					// Every QQLOGIN URL is consumed, so on a JSON error or a code other than 1 the
					// WebView stays on its current page.
					return true;

				} else {
					// Any other URL loads in this same WebView, and returning true stops the
					// system from handling it as well.
					view.loadUrl(url);
					return true;
				}
			}
		});
		mWebView.loadUrl(baseUrl);
	}
	Animation refredshAnimation = null;
	/**
	 * Builds a full turn about the view's centre every 1000 ms, repeated at a steady speed until
	 * clearAnimation is called.
	 */
	private Animation getRotateAnimation() {
		// RotateAnimation表明执行一个旋转动画, 前四个参数确定起始和终点的旋转角度
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // 不停顿
        LinearInterpolator linear = new LinearInterpolator();
        animation.setDuration(1000);
        // 无限循环
        animation.setRepeatCount(Animation.INFINITE);
        // 匀速
        animation.setInterpolator(linear);
        return animation;
    }

	/**
	 * 同步Session变量
	 */
	protected void syncCookiesToHttpClient() {
		// createInstance must come before the CookieSyncManager.getInstance().sync() call below.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();

		String cookie = cookieManager.getCookie("videosite.example");// 获取所有cookie
		Calendar c = Calendar.getInstance();
		// The cookies are given an expiry 14 days from the current time.
		c.add(Calendar.DAY_OF_YEAR, 14); // 14天后过期
		CookieSyncUtils.setCookiesToHttpClient(cookie, "videosite.example", c.getTime());
		CookieSyncManager.getInstance().sync();
	}
	/**
	 * 显示网路加载错误
	 */
	private void showNetWorkErrorHint() {
		rlNetworkLoading.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		rlNetworkLoadError.setVisibility(View.VISIBLE);
		// An error ends reload mode and stops the spinning icon, so a later retry starts from a
		// clean state.
		isReloadMode = false;
		ibtnRefresh.clearAnimation();
	}

	/**
	 * 显示网路加载状态
	 * @param isloading
	 */
	private void showNetWorkLoading(boolean isloading) {
		if(isloading) {
			rlNetworkLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			rlNetworkLoadError.setVisibility(View.GONE);
			// Only loads started by refresh or retry spin the icon; the first load and link
			// navigation show the panel without it.
			if(isReloadMode) {
				ibtnRefresh.startAnimation(refredshAnimation);
			}
		} else {
			rlNetworkLoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			rlNetworkLoadError.setVisibility(View.GONE);
			isReloadMode = false;
			ibtnRefresh.clearAnimation();
		}
	}

	private ImageButton ibtnRefresh;
	private ImageButton ibtnback;
	private ImageButton ibtnSearch;
	/**
	 * The custom view replaces the home and up items, and its three buttons send their clicks to
	 * onClick.
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		View customView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_detai_infomation, null);
		
		ibtnRefresh = (ImageButton) customView.findViewById(R.id.ibtn_refresh);
		ibtnback = (ImageButton) customView.findViewById(R.id.ibtn_back);
		ibtnSearch = (ImageButton) customView.findViewById(R.id.ibtn_search);
		
		ibtnRefresh.setOnClickListener(this);
		ibtnback.setOnClickListener(this);
		ibtnSearch.setOnClickListener(this);
		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);

	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.mWebView);
		rlNetworkLoading = (RelativeLayout) findViewById(R.id.network_loading);
		rlNetworkLoadError = (RelativeLayout) findViewById(R.id.network_load_error);
		// The retry button is looked up inside the error panel, because it only shows while that
		// panel is visible.
		btnRetry = (Button) rlNetworkLoadError.findViewById(R.id.btn_retry);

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
		// Back first walks the WebView history; at the first page it finishes without setting a
		// result, unlike the login path.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back://返回
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}else {
				this.finish();
			}
			break;
		case R.id.ibtn_search://搜索
			Intent intent = new Intent(this,SearchKeyWordActivity.class);
			startActivity(intent);
			break;
		case R.id.ibtn_refresh://刷新
			// Refresh and retry both set the flag before reload, so the onPageStarted that follows
			// starts the spinner.
			isReloadMode = true;
			mWebView.reload();
			break;
		case R.id.btn_retry: // 重试
			isReloadMode = true;
			mWebView.reload();
			break;
		}
	}


}
