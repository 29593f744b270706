/*
 * Hosts a star's mobile web page in a pull-to-refresh WebView and routes the links that page
 * opens. onCreate reads the StarInfo extra, and initView wires the retry and refresh controls,
 * configures the WebView and loads the first URL before the action bar is built. The WebViewClient
 * takes over every navigation: it reloads in place, opens login, finishes with a result after a QQ
 * login callback, fetches a video card on a background thread for mHandler to open, or starts
 * another activity. The flags isLoadedHomePage, isReload and hasGoneToLogin are shared between the
 * client, the buttons and onResume, and they decide when the loading overlay shows and when the
 * page reloads.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.CookieSyncUtils;
import com.privetix.android.view.MyActionBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 明星的详情页面，有ActionBar
 */
public class StarWebViewActivity3 extends BaseSherlockActivity {
	String TAG = StarWebViewActivity3.class.getSimpleName();

	public RelativeLayout rlNetworkLoadError;
	public RelativeLayout rlNetworkLoading;
	public Button btnRetry;

	StarInfo mStarInfo;

	PullToRefreshWebView mPullToRefreshWebView = null;
	WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromIntent();
		hasFragment = false;
		View view = View.inflate(this, R.layout.activity_star_web3, null);

		initView(view);
		addContentView(view);
		initActionBar();
		mPageName = "StarWebViewActivity_" + mStarInfo.getNickname();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set when a link sent the user to LoginActivity, and reloading on return lets
		// the page pick up the new session. It is cleared first so that later resumes do not
		// reload again.
		if(hasGoneToLogin){
			hasGoneToLogin = false;
			mWebView.reload();
		}

	}

	private void getDataFromIntent() {
		Intent it = getIntent();
		mStarInfo = it.getParcelableExtra("StarInfo");
	}

	boolean isLoading = false;

	private void initView(View view) {
		rlNetworkLoading = (RelativeLayout) view
				.findViewById(R.id.network_loading);
		rlNetworkLoadError = (RelativeLayout) view
				.findViewById(R.id.network_load_error);
		btnRetry = (Button) rlNetworkLoadError.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing isLoadedHomePage makes onPageStarted show the loading overlay again
				// while the last URL this activity loaded is retried.
				isLoadedHomePage = false;
				mWebView.loadUrl(currentUrl);
			}
		});

		mPullToRefreshWebView = (PullToRefreshWebView) view
				.findViewById(R.id.ptr_webview_base);
		mWebView = (WebView) mPullToRefreshWebView.getRefreshableView();

		mPullToRefreshWebView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

					@Override
					public void onRefresh(PullToRefreshBase<WebView> refreshView) {

						// Marks the load as user-triggered; onPageFinished and onReceivedError
						// clear the flag.
						isReload = true;
						mWebView.reload();

					}
				});

		initWebView();
		// Runs after initWebView, so the first load already uses the client and settings set
		// there.
		startLoad();
	}

	private void startLoad() {
		// A null or empty star URL falls back to defaultUrl; any other URL gets the from=android
		// query appended, so a URL X becomes X?from=android.
		currentUrl = mStarInfo.getUrl();
		if (currentUrl == null || "".equals(currentUrl)) {
			currentUrl = defaultUrl;
		} else {
			currentUrl += "?from=android";
		}

		Logger.i(TAG, "currentUrl == " + currentUrl);
		mWebView.loadUrl(currentUrl);
	}

	private void initWebView() {
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));// 不设，背景默认白色

		WebSettings webSettings = mWebView.getSettings();

		// Android容器允许JS脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setDomStorageEnabled(true);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// Android容器允许插件
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// Every load bypasses the cache, so reload and retry always go to the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 提高渲染的优先级
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Requests focus on touch down and up so the WebView holds focus once touched; returning
		// false leaves the event to the WebView's normal handling.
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
			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Shows the error panel. onPageFinished still fires after an error, so it checks
				// this panel's visibility before revealing the page.
				showNetWorkErrorHint();
				StarWebViewActivity3.this.isLoading = false;
				if (isReload) {
					isReload = false;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				StarWebViewActivity3.this.isLoading = true;
				// The overlay covers only loads made before the first successful page; later
				// navigations load without hiding the WebView.
				if(!isLoadedHomePage){
					showNetWorkLoading(true);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				StarWebViewActivity3.this.isLoading = false;
				// Only the first finish without a visible error flips isLoadedHomePage and reveals
				// the page; a finish that follows an error keeps the error panel up.
				if(!isLoadedHomePage && rlNetworkLoadError.getVisibility() != View.VISIBLE){
					isLoadedHomePage = true;
					showNetWorkLoading(false);
				}
				if (isReload) {
					isReload = false;
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Logger.i(TAG, "url == " + url);

				// The checks run in this order and every branch returns true, so the WebView never
				// follows a link by itself. An exact match on this address is loaded in place
				// without the from=android suffix.
				if ("http://cf.17173.com/".equals(url)) {
					 String url1 = "http://cf.17173.com/";
					 view.loadUrl(url1);
					 return true;
				}

				// Login pages open the native LoginActivity instead, and onResume reloads the page
				// when the user comes back.
				if (url.startsWith("http://m.privetix.com/mobile/login")) {
					startActivity(new Intent(StarWebViewActivity3.this,
							LoginActivity.class));
					hasGoneToLogin = true;
					return true;
				}

				// This scheme carries the login result. On success qqLogin finishes the activity;
				// otherwise the callback URL itself is loaded with the suffix.
				if (url.startsWith("privetix-vw://qqlogin/")) {
					if (qqLogin(url)) {
						return true;
					} else {
						currentUrl = url + "?from=android";
						view.loadUrl(url + "?from=android");
						return true;
					}
				}

				// Takes the last path segment, so a URL ending in /12345 gives 12345. If
				// CommonUtils.isNumerber accepts that segment, the video card is fetched instead
				// of the page being loaded.
				String tmp = url.substring(url.lastIndexOf("/") + 1);
				if (CommonUtils.isNumerber(tmp)) {
					gotoVideoDetailActivity(url);
				} else if (url.startsWith("http://shouyou.privetix.com")) {
					url = url + "?from=android";
					Intent intent = new Intent(StarWebViewActivity3.this,
							LieyouActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("baseUrl", url);
					startActivity(intent);
					return true;
				} else{
					// Any other link loads in this WebView, and currentUrl follows it so that
					// retry reloads the same page.
					currentUrl = url + "?from=android";
					view.loadUrl(url + "?from=android");
				}
				return true;
			}

		});
	}

	protected void gotoVideoDetailActivity(String url) {
		// Builds the card API address from the link's last path segment, the same segment checked
		// in shouldOverrideUrlLoading.
		final String requestUrl = "http://www.privetix.com/api/privetixApp_action-getCardById_cid-"
				+ url.substring(url.lastIndexOf("/") + 1) + ".html";
		// httpGet blocks on the network, so it runs on a new thread. Its result, possibly null,
		// returns as message 100 after a 100 ms delay.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(100, httpGet(requestUrl)), 100);
			}
		}).start();
	}

	/**
	 * The no-argument constructor runs during activity construction, so this handler processes
	 * messages on the main thread, where starting an activity belongs.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A null body means httpGet failed or got a non-200 status, so nothing opens.
			if (msg.obj == null) {
				return;
			}
			VideoInfo mVideoInfo = getViedeoInfo((String) msg.obj);
			if (mVideoInfo == null) {
				return;
			}
			Intent intent = new Intent();
			// API level 14 and above get VideoDetailActivity and older devices get
			// VideoDetailActivity2, with the same extra in both cases.
			if (Build.VERSION.SDK_INT >= 14) {
				intent.setClass(StarWebViewActivity3.this,
						VideoDetailActivity.class);
				intent.putExtra("VideoInfo", mVideoInfo);
			} else {
				intent.setClass(StarWebViewActivity3.this,
						VideoDetailActivity2.class);
				intent.putExtra("VideoInfo", mVideoInfo);
			}

			startActivity(intent);
		}
	};

	protected VideoInfo getViedeoInfo(String httpGerResultString2) {
		// Starts as an empty VideoInfo and is returned as is when the input is null or the array
		// is empty; only a JSON parse error returns null. Only the first array element is read.
		VideoInfo mVideoInfo = new VideoInfo();
		try {
			if (httpGerResultString2 != null) {
				JSONArray mJSONArray = new JSONArray(httpGerResultString2);
				if (mJSONArray != null && mJSONArray.length() > 0) {
					mVideoInfo = new VideoInfo(
							(JSONObject) mJSONArray.get(0));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return mVideoInfo;
	}

	public final static byte[] lock = new byte[0];// 锁

	private String httpGet(String url) {
		// 设置超时
		BasicHttpParams httpParams = new BasicHttpParams();
		// Connect and read each time out after 3000 ms, which bounds how long the background
		// thread can wait.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		HttpClient httpClnt = new DefaultHttpClient(httpParams);
		HttpGet httpGetReq = new HttpGet(url);
		String strResult = null;
		try {
			HttpResponse res = httpClnt.execute(httpGetReq);

			// Only a 200 response yields a body, decoded as UTF-8; any other status or an
			// exception leaves the result null.
			if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			} else {
				strResult = EntityUtils.toString(res.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client, and shutting down its connection manager here
			// releases its connections whether or not the request succeeded.
			httpClnt.getConnectionManager().shutdown();
		}

		return strResult;
	}

	String currentUrl = null;
	private boolean isLoadedHomePage = false;

	protected void syncCookiesToHttpClient() {

		// 同步webview的会话到httpClient
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Copies the WebView cookie for the site domain into the HttpClient cookie store with an
		// expiry 14 days from now, then syncs the WebView cookie store.
		String cookie = cookieManager.getCookie("privetix.com");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, 14);
		Date date = c.getTime(); // 获取两周后的日期
		// 设置HttpClient的Cookie
		CookieSyncUtils.setCookiesToHttpClient(cookie, "privetix.com", date);
		CookieSyncManager.getInstance().sync();
	}

	MyActionBarView customView = null;

	protected void setTitle() {
		if (mWebView.canGoBack()) {
			customView.setTitle("详情");
		} else {
			customView.setTitle("资讯攻略");
		}
	}

	public void showNetWorkLoading(boolean isShow) {
		if (isShow) {
			rlNetworkLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			rlNetworkLoadError.setVisibility(View.GONE);
		} else {
			rlNetworkLoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			rlNetworkLoadError.setVisibility(View.GONE);
		}
	}

	public void showNetWorkErrorHint() {
		rlNetworkLoading.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		rlNetworkLoadError.setVisibility(View.VISIBLE);
	}

	private boolean hasGoneToLogin = false;
	private void initActionBar() {
		customView = new MyActionBarView(this);
		customView.setIbtnbackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Steps back through the WebView history first and finishes only when no history
				// is left.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		});

		customView.setTitle(mStarInfo.getNickname());

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}

	boolean isReload = false;
	private static final String QQLOGIN = "privetix-vw://qqlogin/";

	/**
	 * startLoad uses this when the star has no URL of its own.
	 */
	private String defaultUrl = "http://m.privetix.com";

	protected boolean qqLogin(String login) {
		try {
			// The payload is the URL-encoded JSON after the last slash. Splitting happens before
			// decoding, so encoded slashes inside the payload do not move the split.
			String json = login.substring(login.lastIndexOf("/") + 1);
			JSONObject data = new JSONObject(URLDecoder.decode(json));
			int code = data.optInt("code");
			// Each key is read with optString, so a missing key becomes an empty string; wvp,
			// passed on as vipLevel, defaults to 0 when empty.
			String name[] = new String[] { "at", "t", "f", "b", "n", "wvp" };
			String value[] = new String[name.length];
			for (int i = 0; i < name.length; i++) {
				value[i] = data.optString(name[i]);
			}
			if (value[5].equals("")) {
				value[5] = "0";
			}

			// code 1 is success: cookies are synced, the app is marked logged in, and result 102
			// carries n as nickName, b as bid and wvp as vipLevel. For example,
			// {"code":1,"n":"A","b":"7"} gives nickName A, bid 7 and vipLevel 0.
			if (code == 1) {
				// 成功
				syncCookiesToHttpClient();
				PrivetixApplication.setLogined(true);
				Intent intent = new Intent();
				intent.putExtra("nickName", value[4]);
				intent.putExtra("bid", value[3]);
				intent.putExtra("vipLevel", value[5]);
				setResult(102, intent);
				finish();
				return true;
			}
			// 失败
			return false;

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

	}
}
