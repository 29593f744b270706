/*
 * Loads the page named by the "baseUrl" intent extra into a WebView, with the action-bar title
 * taken from the "title" extra, and routes every link through a custom WebViewClient. The client
 * switches between loading, error and page views using the isLoadedHomePage and isLoadError flags,
 * and sets the title when each page finishes. It passes non-http(s) links to other apps, adds
 * from=android to web links, and parses the QQ login callback URL. On a successful login it copies
 * the WebView cookies to the HTTP client, returns nickname, bid and VIP level with result code
 * 102, and finishes. onCreate must call initView before setUpListener and initWebView, because
 * both use the views that initView finds.
 */
package com.privetix.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CookieSyncUtils;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseSherlockActivity implements
		View.OnClickListener {
	
	private static final String TAG = "WebViewActivity";

	private WebView mWebView;
	private RelativeLayout rlNetworkLoading;
	private RelativeLayout rlNetworkLoadError;
	private Button btnRetry;
	private ImageButton ibtnBack;

	private String baseUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		initView();
		setUpListener();

		initActionBar();
		initWebView();

		// This runs after initWebView has already called loadUrl(baseUrl), so the history saved by
		// onSaveInstanceState is applied on top of that load.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		}

		hasFragment = false;
		
		mPageName = "WebViewActivity";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}

	String title = null;

	private void initWebView() {

		// The starting intent must carry extras; if it has none, getExtras() returns null and this
		// line throws.
		baseUrl = getIntent().getExtras().getString("baseUrl");
		Log.e(TAG, "baseUrl == "+baseUrl);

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
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Focus is requested on down and up events, and returning false still lets the WebView
		// handle the touch itself.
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
				Logger.i(TAG, "onReceivedError(" + view + ", " + errorCode + ", "
						+ description + ", " + failingUrl);
				// Clearing isLoadedHomePage makes the next onPageStarted show the loading overlay
				// again, for example after Retry reloads baseUrl.
				isLoadError = true;
				isLoadedHomePage = false;
				showNetWorkErrorHint();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.i(TAG, "onPageStarted:" + url);
				// The loading overlay covers only the first page, or the first page after a load
				// error. Later navigations keep the WebView visible.
				isLoadError = false;
				if (!isLoadedHomePage) {
					showNetWorkLoading(true);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.i(TAG, "onPageFinished:" + url);
				// Only the first page that finishes without an error hides the overlay. If an
				// error arrives between start and finish, the error panel stays up because
				// isLoadError is still true.
				if (!isLoadedHomePage && !isLoadError) {
					isLoadedHomePage = true;
					showNetWorkLoading(false);
				}
				// Two known URLs get fixed string-resource titles. Any other page uses the WebView
				// title, and a null title is shown as an empty string.
				if ("http://m.videoportal.example/login.php?action=todirect&refURL=http://m.videoportal.example/mobile/login.php?action=qqstatus".equals(url)) {
					tvTitle.setText(R.string.webview_normal_activity_qq_login);
				}else if("http://www.videoportal.example/getpass.php?from=android&privetixMobile=android".equals(url)){
					tvTitle.setText(R.string.get_pw);
				} else {
					String t = view.getTitle();
					if(t == null){
						tvTitle.setText("");
					}else{
						tvTitle.setText(t);
					}
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				currentUrl = url;

				Log.e(TAG, "url == "+url);
				
				if("http://cf.17173.com/".equals(url)){
					url = "http://cf.17173.com/";
					view.loadUrl(url);
					return true;
				}
				// The site's login URL is swapped for the mobile QQ login page. Returning true
				// cancels the original navigation.
				if ("http://www.videoportal.example/app/www/login.php?action=todirect&refURL=index".equals(url)) {
					view.loadUrl("http://m.videoportal.example/login.php?action=todirect&refURL=http://m.videoportal.example/mobile/login.php?action=qqstatus");
					return true;
				} else if (url.startsWith(QQLOGIN)) {
					/*
					 * QQ authorization callback
					 */
					if (!isSitePage(view.getUrl())) {
						// A callback is acted on only when the current page is http(s) on
						// videoportal.example or one of its subdomains. From any other page it is
						// dropped.
						Logger.i(TAG, "ignore qqlogin from " + view.getUrl());
						return true;
					}
					try {
						Logger.i(TAG, url);
						String json = url.substring(url.lastIndexOf("/") + 1);
						json = URLDecoder.decode(json);
						JSONObject jsonDetail = new JSONObject(json);
						int code = jsonDetail.optInt("code");
						// optString returns "" for a missing key. Only indexes 3 (b), 4 (n) and 5
						// (wvp) are sent back, and an empty wvp becomes "0".
						String[] userParm = { "at", "t", "f", "b", "n", "wvp" };
						String[] userInfo = new String[userParm.length];
						for (int i = 0; i < userParm.length; i++) {
							userInfo[i] = jsonDetail.optString(userParm[i]);
						}
						if(userInfo[5].equals("")){
							userInfo[5] = "0";
						}
						/*
						 * Login success: return the user info to the caller
						 */
						if (code == 1) {
							// Cookies are copied before finish() so that the HTTP client holds the
							// logged-in session.
							syncCookiesToHttpClient();
							Intent data = new Intent();
							data.putExtra("nickName", userInfo[4]);
							data.putExtra("bid", userInfo[3]);
							data.putExtra("vipLevel", userInfo[5]);
							setResult(102, data);
							finish();
							return true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// A code other than 1, or JSON that fails to parse, falls through to the final
					// return true, so the WebView never loads the custom-scheme URL.
					Logger.i(TAG, "qqlogin not completed: " + url);
				}else{//设置from=android字段
					Uri target = Uri.parse(url);
					String scheme = target.getScheme();
					// A URL with no scheme or a non-http(s) scheme is offered to other apps
					// through ACTION_VIEW. If no app can handle it, the link is only logged.
					if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, target));
						} catch (ActivityNotFoundException e) {
							Logger.i(TAG, "no handler for " + url);
						}
						return true;
					}
					// A URL that already has a from parameter is loaded unchanged, so the
					// parameter is never appended twice.
					if (target.getQueryParameter("from") != null) {
						view.loadUrl(url);
						return true;
					}
					// Other http(s) URLs without a from parameter get from=android and are loaded
					// here: "a?x=1" becomes "a?x=1&from=android" and "a" becomes "a?from=android".
					if(url.indexOf("?") !=-1){
						view.loadUrl(url+"&from="+"android");
					}else{
						view.loadUrl(url+"?from="+"android");
					}
					return true;
				}
				return true;
			}

		});
		mWebView.loadUrl(baseUrl);
	}

	String currentUrl = null;

	private static boolean isSitePage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		Uri uri = Uri.parse(pageUrl);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		scheme = scheme.toLowerCase(Locale.US);
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("videoportal.example")
				|| host.endsWith(".videoportal.example");
	}

	/**
	 * 
	 * Synchronize Cookie to HttpClient
	 */
	protected void syncCookiesToHttpClient() {
		// createInstance must come before getInstance().sync(). The domain's cookies are handed
		// over with an expiry 14 days from now.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		String cookieStr = cookieManager
				.getCookie("videoportal.example");
		Calendar instance = Calendar.getInstance();
		instance.add(Calendar.DAY_OF_YEAR, 14);
		CookieSyncUtils.setCookiesToHttpClient(cookieStr,
				"videoportal.example", instance.getTime());
		CookieSyncManager.getInstance().sync();
	}

	private boolean isLoadedHomePage;
	private boolean isLoadError;

	private void showNetWorkErrorHint() {
		rlNetworkLoading.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		rlNetworkLoadError.setVisibility(View.VISIBLE);
	}

	/**
	 * Exactly one of the three views is visible after either branch, and the error panel is hidden
	 * in both.
	 */
	private void showNetWorkLoading(boolean b) {
		if (b) {
			rlNetworkLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			rlNetworkLoadError.setVisibility(View.GONE);
		} else {
			rlNetworkLoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			rlNetworkLoadError.setVisibility(View.GONE);
		}
	}

	TextView tvTitle = null;

	private void initActionBar() {

		// The title also controls the back behaviour: when it equals the QQ login string, back and
		// the back button close the activity instead of stepping back through history.
		title = getIntent().getExtras().getString("title");

		View v = LayoutInflater.from(this).inflate(
				R.layout.actionbar_customview_register, null);

		ibtnBack = (ImageButton) v.findViewById(R.id.ibtn_back);
		tvTitle = (TextView) v.findViewById(R.id.tv_title);

		tvTitle.setText(title);

		ibtnBack.setOnClickListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(v);

	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.mWebView);
		rlNetworkLoading = (RelativeLayout) findViewById(R.id.network_loading);
		rlNetworkLoadError = (RelativeLayout) findViewById(R.id.network_load_error);
		
		// The retry button sits inside the error layout, so this lookup depends on that layout
		// containing btn_retry.
		btnRetry = (Button) rlNetworkLoadError.findViewById(R.id.btn_retry);
	}
	
	private void setUpListener() {
		btnRetry.setOnClickListener(this);
	}
	
	private boolean hasGoneToLogin = false;

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		// When the flag is set, the page reloads once on return and the flag is cleared, so later
		// resumes do not reload it again.
		if (hasGoneToLogin) {
			hasGoneToLogin = false;
			mWebView.reload();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the QQ login title, any key finishes the activity, not only Back. Otherwise Back
		// steps through history or finishes, and other keys go to the superclass.
		if (getString(R.string.webview_normal_activity_qq_login).equals(title)) {
			finish();
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Prefix of the custom-scheme URL that the login page navigates to when it reports its result.
	 */
	private static final String QQLOGIN = "videoportal-vw://qqlogin/";


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ibtn_back:
			if (getString(R.string.webview_normal_activity_qq_login).equals(
					title)) {
				finish();
				return;
			}
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.btn_retry:
			// Because an error cleared isLoadedHomePage, this reload shows the loading overlay
			// until the page finishes.
			mWebView.loadUrl(baseUrl);
			break;
			
		}
	}
}
