/*
 * Shows one star's page in a WebView, loaded from the URL in the StarInfo extra, and turns taps on
 * that page into native screens. shouldOverrideUrlLoading never passes a link on to the WebView. A
 * login link returns a result and finishes. Any other link is read as a video card: the card is
 * fetched by id on a background thread, then handed through mHandler on the main thread to open a
 * video detail screen. isLoadedHomePage limits the loading panel to the first page, and currentUrl
 * records what the retry button loads.
 */
package com.privetix.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CookieSyncUtils;
import com.privetix.android.view.MyActionBarView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Calendar;

import org.apache.http.HttpResponse;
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

public class StarWebViewActivity extends BaseSherlockActivity implements View.OnClickListener{
	private static final String TAG = "StarWebViewActivity";
	private static final String QQLOGIN = "privetix-vw://qqlogin/";
	private WebView mWebView;
	private RelativeLayout rlNetworkLoading;
	private RelativeLayout rlNetworkLoadError;
	private Button btnRetry;
	/**
	 * This is the fallback used when the StarInfo extra has no URL.
	 */
	String defaultUrl = "http://m.privetix.com";
	/**
	 * This is the URL that btn_retry loads. It is set by the first load, by a failed login link
	 * and by the back button.
	 */
	String currentUrl = null;
	/**
	 * This stays false until a page finishes while no error panel is shown. After that, later page
	 * starts no longer cover the WebView.
	 */
	private boolean isLoadedHomePage;
	StarInfo mStarInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		hasFragment = false;
		Intent it = getIntent();
		// The launching intent must carry this extra, because initActionBar, initWebView and
		// mPageName all call methods on it.
		mStarInfo = it.getParcelableExtra("StarInfo");
		// initView must run before setUpListener, which registers a listener on the btnRetry it
		// looks up.
		initView();
		setUpListener();
		initActionBar();
		initWebView();
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		}
		mPageName = "StarWebViewActivity_" + mStarInfo.getNickname();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility", "NewApi" })
	private void initWebView() {
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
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
				showNetWorkErrorHint();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.i(TAG, "onPageStarted:"+url);
				// Only loads made before the first page has finished show the loading panel.
				if(!isLoadedHomePage){
					showNetWorkLoading(true);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.i(TAG, "onPageFinished:"+url);
				// If onReceivedError has already shown the error panel, the flag stays false and
				// the panel stays up. A retry then shows the loading panel again.
				if(!isLoadedHomePage && rlNetworkLoadError.getVisibility() != View.VISIBLE){//加载第一次
					isLoadedHomePage = true;
					showNetWorkLoading(false);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {	
				Logger.i(TAG, "shouldOverrideUrlLoading:"+url);
				if(url.startsWith(QQLOGIN)){
					try {
						Logger.i(TAG, url);
						// The decoded payload is the JSON after the last slash. optInt gives 0 for
						// a missing code, which counts as failure.
						String jsonStr = url.substring(url.lastIndexOf("/")+1);
						JSONObject json = new JSONObject(URLDecoder.decode(jsonStr));
						int code = json.optInt("code");
						// values[i] holds keys[i]'s string, or "" if it is absent. Indexes 4, 3
						// and 5 become the nickName, bid and vipLevel extras.
						String[] keys = new String[]{"at", "t", "f", "b", "n", "wvp"};
						String[] values = new String[keys.length];
						for(int i = 0; i < keys.length; i++){
							values[i] = json.optString(keys[i]);
						}
						if(values[5].equals("")){
							values[5] = "0";
						}
						if(code==1){//登陆成功
							syncCookiesToHttpClient();
							Intent i = new Intent();
							i.putExtra("nickName", values[4]);
							i.putExtra("bid", values[3]);
							i.putExtra("vipLevel", values[5]);
							setResult(102, i);
							finish();
							currentUrl = url;
							return true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A failed login leaves the WebView on its page, which btn_retry loads.
					currentUrl = view.getUrl();
					return true;
					
				}else {
					Log.e("spy", "shouldOverrideUrlLoading 如果点击视频跳到VideoDetailActivity");
					// Every link that is not a login link is treated as a video card link.
					// Returning true keeps the WebView on its current page.
					gotoVideoDetailActivity(url);
				}
				return true;
			}
		});
		currentUrl = mStarInfo.getUrl();
		// A missing or empty star URL falls back to the site root with no suffix. Otherwise
		// "?from=android" is appended as-is, so ".../star/5" becomes ".../star/5?from=android".
		if(currentUrl==null || "".equals(currentUrl)){
			currentUrl = defaultUrl;
		}else{
			currentUrl += "?from=android";
		}
		mWebView.loadUrl(currentUrl);
	}

	protected void gotoVideoDetailActivity(String url) {
		// The card id is the URL's last path segment. For example, ".../v/123" requests
		// ".../privetixApp_action-getCardById_cid-123.html".
		final String requestUrl = "http://www.privetix.com/api/privetixApp_action-getCardById_cid-"
				+url.substring(url.lastIndexOf("/") + 1)+".html";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The fetched text, or null, travels in msg.obj with what 100. It reaches
				// handleMessage about 100 ms later on the main thread, where the activity created
				// mHandler.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(100, httpGet(requestUrl)), 100);
			}
		}).start();
		
	}
	
	/**
	 * This is created with the activity on the main thread, so startActivity in handleMessage runs
	 * on the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The result is passed in the message itself. A failed request or an unparsable
			// reply opens nothing.
			if (msg.obj == null) {
				return;
			}
			VideoInfo vInfo = getViedeoInfo((String) msg.obj);
			if (vInfo == null) {
				return;
			}
			Intent intent = new Intent();
			// API level 14 and above opens VideoDetailActivity. Older devices open
			// VideoDetailActivity2 with the same "VideoInfo" extra.
			if (android.os.Build.VERSION.SDK_INT >= 14) {
				intent.setClass(StarWebViewActivity.this,
						VideoDetailActivity.class);
				intent.putExtra("VideoInfo", vInfo);
			} else {
				intent.setClass(StarWebViewActivity.this,
						VideoDetailActivity2.class);
				intent.putExtra("VideoInfo", vInfo);
			}

			startActivity(intent);
		};
	};

	/**
	 * Returns an empty VideoInfo for null input or an empty array, and null for unparsable text.
	 * Only the first array element is used.
	 */
	protected VideoInfo getViedeoInfo(String httpGerResultString2) {
		VideoInfo tmp = new VideoInfo();
		if (httpGerResultString2 != null) {
			try {
				JSONArray array = new JSONArray(httpGerResultString2);
				if (array != null && array.length() > 0) {
					tmp = new VideoInfo((JSONObject) array.get(0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return tmp;
	}

	public static final byte[] lock = new byte[0];
	private String httpGet(String url) {
		BasicHttpParams httpParams = new BasicHttpParams();
		// Connect and read timeouts of 3000 ms each limit how long the background thread waits.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		// A new client is made for each call, and the finally block shuts down its connection
		// manager whether the request succeeds or throws.
		HttpClient httpClnt = new DefaultHttpClient(httpParams);
		HttpGet httpGetReq = new HttpGet(url);
		// A non-200 status or an I/O failure returns null.
		String strResult = null;
		try {
			HttpResponse res = httpClnt.execute(httpGetReq);
			if (res.getStatusLine().getStatusCode() == 200) {
				// Only a 200 response body is read, decoded as UTF-8.
				strResult = EntityUtils.toString(res.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClnt.getConnectionManager().shutdown();
		}
		return strResult;
	}
	protected void syncCookiesToHttpClient() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance(); 
		String cookieString = cookieManager.getCookie("privetix.com");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, 14);
		CookieSyncUtils.setCookiesToHttpClient(cookieString,"privetix.com",c.getTime());
		CookieSyncManager.getInstance().sync();
	}
	/**
	 * This leaves isLoadedHomePage unchanged, so the onPageFinished that follows an error does not
	 * hide this panel.
	 */
	private void showNetWorkErrorHint() {
		rlNetworkLoading.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		rlNetworkLoadError.setVisibility(View.VISIBLE);
	}

	/**
	 * Exactly one of the loading panel and the WebView is shown, and the error panel is always
	 * hidden.
	 */
	private void showNetWorkLoading(boolean isLoading) {
		if(isLoading){
			rlNetworkLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			rlNetworkLoadError.setVisibility(View.GONE);
		}else{
			rlNetworkLoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			rlNetworkLoadError.setVisibility(View.GONE);
		}
	}

	private void initActionBar() {
		MyActionBarView customView = new MyActionBarView(this);
		// The bar title is the star's nickname from the intent extra.
		customView.setTitle(mStarInfo.getNickname());
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		actionBar.setCustomView(customView);
	}
	private void initView() {
		mWebView = (WebView) findViewById(R.id.mWebView);
		rlNetworkLoading = (RelativeLayout) findViewById(R.id.network_loading);
		rlNetworkLoadError = (RelativeLayout) findViewById(R.id.network_load_error);
		btnRetry = (Button) rlNetworkLoadError.findViewById(R.id.btn_retry);
	}
	/**
	 * btn_retry is the only view this class registers with onClick.
	 */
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
		// Back steps through the WebView's history before it finishes the activity.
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
				// currentUrl is refreshed after going back, so a later retry targets the WebView's
				// URL at that point.
				currentUrl = mWebView.getUrl();
			}else{
				finish();
			}
			break;
		case R.id.btn_retry:
			// Retry loads currentUrl again rather than calling reload(), so it targets the URL
			// recorded in this class. It counts as a first page, so its end shows the WebView again.
			isLoadedHomePage = false;
			mWebView.loadUrl(currentUrl);
			break;
		}
		
	}
}
