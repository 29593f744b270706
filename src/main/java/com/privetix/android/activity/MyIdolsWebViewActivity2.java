/*
 * Shows a logged-in user's idol page from the video site in a pull-to-refresh WebView, switching
 * between a loading panel, the page and an error panel from the WebViewClient callbacks. Tapped
 * links are intercepted: a link ending in a numeric segment starts a background HTTP GET for card
 * data, whose result goes through a Handler on the UI thread to open a video detail screen. A link
 * with the qqlogin prefix carries URL-encoded JSON; on success it syncs cookies and returns login
 * fields as the activity result. The flags isLoadedHomePage, isLoadError and isReload are shared
 * by these callbacks.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.CookieSyncUtils;
import com.privetix.android.view.MyActionBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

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

public class MyIdolsWebViewActivity2 extends BaseSherlockActivity {
	String TAG = "MyIdolsWebViewActivity2";
	/**
	 * Links starting with this prefix go to qqLogin and are never loaded in the WebView.
	 */
	private static final String QQLOGIN = "videosite-vw://qqlogin/";
	String title = "我的偶像";

	String firstUrl = null;

	public RelativeLayout rlNetworkLoading;
	public RelativeLayout rlNetworkLoadError;
	public Button btnRetry; // error load network retry
	/**
	 * Set when a pull from the top reaches REFRESHING; the next onReceivedError or onPageFinished
	 * clears it, ends the refresh animation and shows a failure or success toast.
	 */
	boolean isReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		mPageName = "MyIdolsWebViewActivity2";
		// PrivetixApplication.loginUserInfo must be set before this activity starts, since its bid
		// is read here; the t timestamp makes each URL distinct.
		firstUrl = "https://m.videosite.example/mobile/home.php?action=idol&bid="
				+ PrivetixApplication.loginUserInfo.bid + "&from=android&privetixMobile=1" +
				"&t=" + CommonUtils.getTimeStamp();
		Log.i(TAG, "idolUrl == " + firstUrl);
		
		
		View view = View.inflate(this, R.layout.activity_normal_web, null);
		// Page callbacks arrive after onCreate returns, and by then initActionBar has set
		// customView, which setBarTitle uses.
		initView(view);
		addContentView(view);
		initActionBar();

	}

	@SuppressWarnings("deprecation")
	private void initView(View view) {
		rlNetworkLoading = (RelativeLayout) view
				.findViewById(R.id.network_loading);
		rlNetworkLoadError = (RelativeLayout) view
				.findViewById(R.id.network_load_error);
		btnRetry = (Button) rlNetworkLoadError.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing this makes onPageStarted show the loading panel again for the retried
				// load.
				isLoadedHomePage = false;
				mWebView.reload();
			}
		});
		mPullToRefreshWebView = (PullToRefreshWebView) view
				.findViewById(R.id.ptr_webview_base);
		mWebView = mPullToRefreshWebView.getRefreshableView();

		mPullToRefreshWebView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<WebView>() {

					@Override
					public void onPullEvent(PullToRefreshBase<WebView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
						Log.e("onPullEvent", "state == " + state);
						Log.e("onPullEvent", "direction == " + direction);
						// Only a pull from the start counts as a reload; other pull states leave
						// the flag unchanged.
						if (state == PullToRefreshBase.State.REFRESHING && direction == PullToRefreshBase.Mode.PULL_FROM_START) {
							isReload = true;
						}
					}
				});
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Alpha 1 out of 255 gives an almost fully transparent background.
		mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		// 设置WebView属性，能够执行Javascript脚本
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 开启dom storage APi
		webSettings.setDomStorageEnabled(true);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// Every load skips the cache and fetches from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setPluginsEnabled(true);

		webSettings.setAllowFileAccess(false);
		// 设置适应屏幕
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			// 按下或抬起时让WebView获得焦点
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
				// Returning false lets the WebView still handle the touch for scrolling and
				// clicks.
				return false;
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// onPageFinished still fires after an error, and this flag keeps it from hiding
				// the error panel.
				isLoadError = true;
				showNetWorkErrorHint(view);
				if(isReload){
					isReload = false;
					mPullToRefreshWebView.onRefreshComplete();
					Toast.makeText(MyIdolsWebViewActivity2.this, "刷新失败",
							Toast.LENGTH_SHORT).show();
				}
				
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new load starts with no error, so a retry can succeed.
				isLoadError = false;
				// loading begin
				if (!isLoadedHomePage) {
					showNetWorkLoading(true);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Whenever no error occurred, the loading panel is hidden; only the first such
				// finish marks the home page as loaded.
				if (!isLoadedHomePage && !isLoadError) {
					isLoadedHomePage = true;
					showNetWorkLoading(false);
				} else if (!isLoadError) {
					showNetWorkLoading(false);
				}
				setBarTitle(mWebView.getTitle());
				if(isReload){
					isReload = false;
					mPullToRefreshWebView.onRefreshComplete();
					Toast.makeText(MyIdolsWebViewActivity2.this, "刷新成功",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e(TAG, "url == " + url);
				// A login link is consumed whatever qqLogin returns.
				if (url.startsWith(QQLOGIN)) {
					boolean isSuccess = qqLogin(url);
					if (isSuccess) {
						return true;
					}
					return true;
				}
				// For example, ".../card/12345" gives "12345", which opens the detail screen.
				String idStr = url.substring(url.lastIndexOf("/") + 1);

				if (CommonUtils.isNumerber(idStr)) {
					gotoVideoDetailActivity(url);
				} else {
					// 当第一次加载完主页后，不再跳转
					if (!isLoadedHomePage) {
						// Other links load in place only until the home page first finishes; after
						// that they are swallowed, because true is returned.
						view.loadUrl(url);
					}
				}
				return true;
			}
		});
		/** load web page content **/
		if (firstUrl == null) {
			mWebView.loadUrl("http://m.videosite.example");
		} else {
			mWebView.loadUrl(firstUrl);
		}
	}

	protected void gotoVideoDetailActivity(String url) {
		// For example, a link ending in "/987" gives a request URL ending
		// "getCardById_cid-987.html".
		videoInfoUrl = "http://www.videosite.example/api/privetixApp_action-getCardById_cid-" + url.substring(url.lastIndexOf("/") + 1) + ".html" ;
		// Each tap starts a new thread that writes the shared fields videoInfoUrl and
		// httpGerResultString.
		new Thread(httpGetRunnable).start();

	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and can start activities.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A null result means the request failed, timed out or did not return status 200.
			if (httpGerResultString == null) {
				Toast.makeText(MyIdolsWebViewActivity2.this, "加载失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			VideoInfo videoInfo = getViedeoInfo(httpGerResultString);
			Intent intent = new Intent();

			// API 14 and above open VideoDetailActivity; older versions open VideoDetailActivity2,
			// with the same extra in both cases.
			if (android.os.Build.VERSION.SDK_INT >= 14) {  
				intent.setClass(MyIdolsWebViewActivity2.this, VideoDetailActivity.class); 
				intent.putExtra("VideoInfo",videoInfo);
            	
			}else {
				intent.setClass(MyIdolsWebViewActivity2.this, VideoDetailActivity2.class); 
				intent.putExtra("VideoInfo",videoInfo);
			}

			startActivity(intent);
		}
	};

	/**
	 * Builds a VideoInfo from the first element of the JSON array; an empty array or a parse error
	 * leaves a default VideoInfo.
	 */
	protected VideoInfo getViedeoInfo(String result) {
		VideoInfo videoInfo = new VideoInfo();
		if (result != null) {
			try {
				JSONArray jsonr = new JSONArray(result);
				if (jsonr != null && jsonr.length() > 0) {
					videoInfo = new VideoInfo((JSONObject)jsonr.get(0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return videoInfo;
	}

	String httpGerResultString = null;
	PullToRefreshWebView mPullToRefreshWebView = null;
	WebView mWebView = null;
	private boolean isLoadedHomePage = false;
	private boolean isLoadError = false;
	String videoInfoUrl = null;
	public static final byte[] lock = new byte[0]; 
	private Runnable httpGetRunnable = new Runnable() {

		@Override
		public void run() {
			httpGerResultString = httpGet(videoInfoUrl);
			// The message code is ignored by the handler; it only reads httpGerResultString.
			mHandler.sendEmptyMessageDelayed(100, 100);
		}
	};

	/**
	 * Connect and read timeouts are 3000 ms each. The body is returned as UTF-8 only on status
	 * 200, and null otherwise. The connection manager is shut down in every case.
	 */
	private String httpGet(String url) {
		//http get
		BasicHttpParams httpParameters = new BasicHttpParams(); 
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000); 
		HttpConnectionParams.setSoTimeout(httpParameters, 3000); 
		HttpClient httpClnt = new DefaultHttpClient(httpParameters);                      

		HttpGet httpGetReq = new HttpGet(url);
		String strResult = null;
		try {
			HttpResponse res = httpClnt.execute(httpGetReq);
			if(res.getStatusLine().getStatusCode() == 200)  
			{  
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

	@SuppressWarnings("deprecation")
	protected void syncCookiesToHttpClient() {
		// sync cookies from webkit		
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie("videosite.example");
        Calendar calendar = Calendar.getInstance();
    	// Cookies handed to the HTTP client are given an expiry 14 days from now.
    	calendar.add(Calendar.DAY_OF_YEAR, 14);
    	CookieSyncUtils.setCookiesToHttpClient(cookies, "videosite.example", calendar.getTime());
    	CookieSyncManager.getInstance().sync();
	}
	protected void setBarTitle(String title) {
		// A page with no title falls back to the fixed title.
		if (title == null) {
			customView.setTitle("详情");
		}else{
			customView.setTitle(title);
		}
	}

	/**
	 * True shows only the loading panel; false shows only the WebView. The error panel is hidden
	 * either way.
	 */
	public void showNetWorkLoading(boolean isFirstLoading) {
		if (isFirstLoading) {
			rlNetworkLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			rlNetworkLoadError.setVisibility(View.GONE);
		} else {
			rlNetworkLoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			rlNetworkLoadError.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示网页错误页面
	 * 
	 * @param mWebView
	 */
	public void showNetWorkErrorHint(WebView mWebView) {
		rlNetworkLoading.setVisibility(View.GONE);
		// The parameter shadows the field, so this hides whichever WebView the callback passed in.
		mWebView.setVisibility(View.GONE);
		rlNetworkLoadError.setVisibility(View.VISIBLE);
	}
	MyActionBarView customView = null;
	// actionbar
	private void initActionBar() {

		customView = new MyActionBarView(this);
		customView.setIbtnbackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toolbar back button matches the hardware back key: WebView history first,
				// then close.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();

				}

			}
		});

		customView.setTitle(title);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(customView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the default handling never runs for it.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * url最后一段是URL编码的JSON字段串，
	 * 字段有at、t、f、b(bid)、n(昵称)、wvp(会员等级)，
	 * code为1时说明登录成功，返回结果并关闭页面
	 **/
	protected boolean qqLogin(String url) {
		// Takes the last path segment, URL-decodes it and parses it as JSON. It returns true and
		// finishes with result code 102 only when code is 1. Otherwise, or on a JSON error, it
		// returns false.
		JSONObject jsonObject = null;
		try {
			String jsonString = url.substring(url.lastIndexOf("/") + 1);
			jsonString = URLDecoder.decode(jsonString);

			jsonObject = new JSONObject(jsonString);
			int code = jsonObject.optInt("code");
			// Missing keys become "" through optString; index 3 is b, 4 is n and 5 is wvp.
			String[] jsonRet = new String[] { "at", "t", "f", "b", "n", "wvp" };
			String[] jsons = new String[jsonRet.length];
			for (int i = 0; i < jsonRet.length; i++) {
				jsons[i] = jsonObject.optString(jsonRet[i]);
			}
			// For example, an absent wvp is sent as vipLevel "0", not "".
			if (jsons[5].equals("")) {
				jsons[5] = "0";
			}
			if (code == 1) {

				// Cookies are copied to the HTTP client before the result is set, so later client
				// requests share the WebView login.
				syncCookiesToHttpClient();
				Intent intent = new Intent();
				intent.putExtra("nickName", jsons[4]);
				intent.putExtra("bid", jsons[3]);
				intent.putExtra("vipLevel", jsons[5]);
				setResult(102, intent);
				finish();
				return true;

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return false;
	}

}
