/*
 * Shows one web page inside a single-row list: the row holds a WebView plus loading and error
 * overlays, and the WebView is set up and loaded only when that row view is first inflated. Page
 * events switch the overlays, and two flags limit the loading overlay to the period before the
 * first page finishes without error. Link taps are routed by URL: a custom login scheme whose JSON
 * payload ends the hosting activity with user details, video links that fetch video data on a
 * worker thread and open a detail screen through a Handler, and every other link loaded in place.
 * The host forwards pull-to-refresh and the back key, which act on the last WebView returned by
 * getView.
 */
package com.privetix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.privetix.android.R;
import com.privetix.android.activity.VideoDetailActivity;
import com.privetix.android.activity.VideoDetailActivity2;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.CookieSyncUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Locale;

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

public class MyIdolWebViewAdapter extends BaseAdapter {
	
	String TAG = "MyIdolWebViewAdapter";
	
	BaseSherlockActivity mContext;
	
	String idolUrl;
	private String defaultUrl = "http://m.videosite.example";

	private static final String QQLOGIN = "privetix-vw://qqlogin/";

	/**
	 * Set to true after the first page finishes without error and never reset, so later
	 * navigations no longer show the loading overlay.
	 */
	private boolean isLoadedHomePage;

	/**
	 * Cleared at each page start and set on error, so onPageFinished does not count a failed load
	 * as the home page being loaded.
	 */
	private boolean isLoadError;

	public MyIdolWebViewAdapter(BaseSherlockActivity context, String url) {
		super();
		mContext = context;
		idolUrl = url;
	}

	@Override
	public int getCount() {
		// Always a single row containing the whole web page.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Context context = parent.getContext();

		ViewHolder viewHolder = null;
		if (convertView != null
				&& convertView.getTag() instanceof ViewHolder) {

			viewHolder = (ViewHolder) convertView.getTag();

		} else {

			viewHolder = new ViewHolder();

			convertView = View.inflate(context, R.layout.webview_star_detail2, null);

			viewHolder.webView = (WebView) convertView.findViewById(R.id.webview_star);
			viewHolder.rlNetworkLoading = (RelativeLayout) convertView
					.findViewById(R.id.network_loading);
			viewHolder.rlNetworkLoadError = (RelativeLayout) convertView
					.findViewById(R.id.network_load_error);

			viewHolder.btnRetry = (Button) viewHolder.rlNetworkLoadError
					.findViewById(R.id.btn_retry);

			convertView.setTag(viewHolder);
			// Runs only for a newly inflated view, so the page is configured and loaded once per
			// inflated row, not on every bind.
			initWebView(viewHolder);
		}

		// Keeps the latest bound WebView for onPullDownToRefresh and onkeyDown.
		myWebView = viewHolder.webView;
		return convertView;
	}

	@SuppressWarnings("deprecation")
	private void initWebView(final ViewHolder viewHolder) {

		// A null or empty URL falls back to defaultUrl.
		if (idolUrl == null || "".equals(idolUrl)) {
			idolUrl = defaultUrl;
		}

		viewHolder.webView.setVerticalScrollBarEnabled(false); // 纵向滚动条
		viewHolder.webView.setHorizontalScrollBarEnabled(false);
		// An alpha of 1 out of 255 gives a nearly transparent background.
		viewHolder.webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

		WebSettings webSettings = viewHolder.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setDomStorageEnabled(true);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		/**
		 * 用这个优先级会更高，但是会比平时耗更多的内存
		 */
		viewHolder.webView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);

		// Requests focus on touch down and up; returning false leaves the event to the WebView's
		// own handling.
		viewHolder.webView.setOnTouchListener(new View.OnTouchListener() {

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

		/**
		 * WebViewClient就是帮助WebView去处理一些页面控制和请求通知
		 */
		viewHolder.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);

				Logger.i(TAG, "onReceivedError(" + view + ", " + errorCode + ", " + description
						+ ", " + failingUrl);
				isLoadError = true;
				// On error, the WebView and the loading overlay are hidden and only the error
				// overlay stays visible.
				showNetWorkErrorHint(view, viewHolder);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				Logger.i(TAG, "onPageStarted:" + url);
				isLoadError = false;
				// The loading overlay appears only until the home page has loaded once.
				if (!isLoadedHomePage)
					showNetWorkLoading(view, true, viewHolder);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				Logger.i(TAG, "onPageFinished:" + url);
				if (!isLoadedHomePage && !isLoadError) {
					isLoadedHomePage = true;
					showNetWorkLoading(view, false, viewHolder);
				}

			}

			/*
			 * Give the host application a chance to take over the control when
			 * a new url is about to be loaded in the current WebView.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every branch returns true, so the WebView never loads the URL by itself;
				// ordinary links are loaded explicitly through view.loadUrl.
				Logger.i(TAG, "shouldOverrideUrlLoading:" + url);
				// 监听通过url跳转qq登陆界面
				if (url.startsWith(QQLOGIN)) {

					// The login payload is acted on only when the current page is on the site's
					// own host and the payload reports code 1. Otherwise the custom-scheme URL is
					// dropped, as the WebView cannot load it.
					if (!isSitePage(view.getUrl()) || !qqLogin(url)) {
						currentUrl = url;
						return true;
					}

					return true;
				} else {
					String tmp = null;
					if (url.endsWith(".html")) { // 说明是视频页
						// For ".../12345.html" this takes "12345", the text between the last '/'
						// and the final ".html".
						tmp = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".html"));
					} else if (url.contains("privetix-vw://video/")) {
						// For a URL ending in "video/678" this takes "678", the last path segment.
						tmp = url.substring(url.lastIndexOf("/") + 1);
					}

					// When the extracted text is numeric the video detail path runs; otherwise the
					// URL is loaded in place.
					if (CommonUtils.isNumerber(tmp)) {
						gotoVideoDetailActivity(url);
					} else {
						view.loadUrl(url);
					}
				}
				return true;
			}
		});

		currentUrl = idolUrl;
		myWebView = viewHolder.webView;

		myWebView.loadUrl(currentUrl);
		
	}

	private String currentUrl = null;

	/**
	 * 判断页面是否属于本站
	 */
	private static boolean isSitePage(String pageUrl) {
		// Lowercases the host, then accepts the site's own domain or any subdomain of it; a host
		// that merely ends with the domain text but lacks the dot before it does not match.
		if (pageUrl == null)
			return false;
		String host = Uri.parse(pageUrl).getHost();
		if (host == null)
			return false;
		host = host.toLowerCase(Locale.US);
		return host.equals("videosite.example") || host.endsWith(".videosite.example");
	}

	protected void gotoVideoDetailActivity(String url) {

		// Takes the last path segment and strips a trailing ".html": "12345.html" becomes "12345",
		// and "678" stays "678"; the id is then inserted into the video API URL.
		String id = url.substring(url.lastIndexOf("/") + 1);
		if (id.endsWith(".html"))
			id = id.substring(0, id.length() - 5);
		videoInfoUrl = "http://www.videosite.example/api/videoApp_action-getCardById_cid-"
				+ id + ".html";

		Log.e(TAG, "videoInfoUrl == " + videoInfoUrl);

		final String requestUrl = videoInfoUrl;
		// The request runs on a new thread, and its response text is posted to mHandler as msg.obj
		// after a 100 ms delay.
		new Thread(new Runnable() {
			public void run() {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(100, httpGet(requestUrl)), 100);
			}
		}).start();
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the adapter, so
	 * handleMessage, and with it startActivity, runs there.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A failed request leaves the literal "null", which fails to parse as JSONArray, so
			// nothing opens.
			VideoInfo viedeoInfo = getViedeoInfo((String) msg.obj);
			if (viedeoInfo == null) {
				return;
			}
			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT >= 14) { // SDK4.0 以上才支持的分页才使用视频新页面的布局
				intent.setClass(mContext, VideoDetailActivity.class);
				intent.putExtra("VideoInfo", viedeoInfo);
			} else {
				intent.setClass(mContext, VideoDetailActivity2.class);
				intent.putExtra("VideoInfo", viedeoInfo);
			}
			mContext.startActivity(intent);
		}
	};

	protected VideoInfo getViedeoInfo(String resultString) {

		VideoInfo tmp = new VideoInfo();
		// Only the first element of the returned array is used. A null or empty result gives a
		// blank VideoInfo, and an unparsable one gives null.
		if (resultString == null)
			return tmp;
		try {
			JSONArray array = new JSONArray(resultString);
			if (array != null && array.length() > 0) {
				tmp = new VideoInfo((JSONObject) array.get(0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return tmp;

	}

	String videoInfoUrl = null;
	public static final byte[] lock = new byte[0];

	/**
	 * Uses a fresh client with 3-second connect and read timeouts and shuts its connection manager
	 * down in finally; a non-200 status or an exception returns the literal "null".
	 */
	private String httpGet(String url) {
		BasicHttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		HttpClient httpClnt = new DefaultHttpClient(httpParams);
		HttpGet httpGetReq = new HttpGet(url);

		String strResult = "null";
		try {
			HttpResponse res = httpClnt.execute(httpGetReq);
			if (res.getStatusLine().getStatusCode() == 200) {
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

	class ViewHolder {
		public WebView webView;
		public RelativeLayout rlNetworkLoading;

		public RelativeLayout rlNetworkLoadError;

		public Button btnRetry;
	}

	/**
	 * 通过URL处理QQ登陆，返回true表示成功处理 注意与php端的约定（code字段）
	 * 
	 * code 0 代表系统级错误
	 * 
	 * code 1 代表登陆成功
	 * 
	 * code 7 密码错误
	 * 
	 * code 29 用户名不存在
	 * 
	 * (code int,at text,b int,n text)
	 * 
	 * @param url
	 */
	protected boolean qqLogin(String url) {
		try {
			Logger.i(TAG, url);
			// The payload is the last path segment, URL-decoded and then parsed as a JSON object;
			// malformed JSON is caught and yields false.
			String s = url.substring(url.lastIndexOf("/") + 1);
			JSONObject obj = new JSONObject(URLDecoder.decode(s));
			int code = obj.optInt("code");

			// optString returns "" for missing keys, so a missing "wvp" becomes "0"; indices 3, 4
			// and 5 ("b", "n", "wvp") feed bid, nickName and vipLevel.
			String[] names = new String[] { "at", "t", "f", "b", "n", "wvp" };
			String[] vaules = new String[names.length];
			for (int i = 0; i < names.length; i++) {
				vaules[i] = obj.optString(names[i]);
			}
			if (vaules[5].equals(""))
				vaules[5] = "0";

			// Only code 1 syncs cookies, sets the activity result with the user details and
			// finishes the activity; any other code returns false.
			if (code == 1) {
				syncCookiesToHttpClient();
				Intent data = new Intent();
				data.putExtra("nickName", vaules[4]);
				data.putExtra("bid", vaules[3]);
				data.putExtra("vipLevel", vaules[5]);
				mContext.setResult(102, data);
				mContext.finish();
				return true;
			} else
				return false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 将WebView的cookies同步给HttpClient 只针对本站的cookies
	 */
	protected void syncCookiesToHttpClient() {
		// createInstance must precede getInstance; the site's cookies are copied to the HTTP
		// client with an expiry 14 days from now, and sync then flushes them.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie("videosite.example");

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 14);
		CookieSyncUtils.setCookiesToHttpClient(cookies, "videosite.example", calendar.getTime());
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 显示网络加载错误的提示
	 */
	private void showNetWorkErrorHint(WebView mWebView, ViewHolder viewHolder) {
		viewHolder.rlNetworkLoading.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);

		viewHolder.rlNetworkLoadError.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示网络加载的动画
	 */
	private void showNetWorkLoading(WebView mWebView, boolean isShow, ViewHolder viewHolder) {
		// Exactly one of the three views is visible afterwards: the loading overlay when isShow is
		// true, the WebView when false.
		if (isShow) {
			viewHolder.rlNetworkLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			viewHolder.rlNetworkLoadError.setVisibility(View.GONE);
		} else {
			viewHolder.rlNetworkLoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			viewHolder.rlNetworkLoadError.setVisibility(View.GONE);
		}
	}

	WebView myWebView = null;

	public void onPullDownToRefresh() { // 重新刷新页面
		 // Relies on getView having run at least once to set myWebView.
		 myWebView.reload();
	}

	public void onkeyDown(int keyCode, KeyEvent event) {

		// Back first walks the WebView's history and finishes the activity only when there is none
		// left; other keys are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {

			myWebView.goBack();
			return;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			mContext.finish();
		}

	}

}
