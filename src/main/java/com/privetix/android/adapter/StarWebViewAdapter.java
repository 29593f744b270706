/*
 * Shows one web page inside a one-row list adapter and routes the page's links. The only row is a
 * WebView that opens the star's URL, or a default site when that URL is empty. Links using the
 * qqLogin scheme are parsed as JSON and can end the activity with a login result. Links whose last
 * path segment is numeric start a background HTTP fetch, and the result reaches mHandler, which
 * opens a video detail screen. Back and refresh act on myWebView, which is set only once getView
 * has bound a row.
 */
package com.privetix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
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

import com.privetix.android.R;
import com.privetix.android.activity.StarWebViewActivity2;
import com.privetix.android.activity.VideoDetailActivity;
import com.privetix.android.activity.VideoDetailActivity2;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.CookieSyncUtils;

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

public class StarWebViewAdapter extends BaseAdapter {
	String TAG = "WebViewAdapter";
	StarWebViewActivity2 mContext;
	StarInfo mStarInfo;

	String baseUrl = null;

	private String defaultUrl = "http://m.privetix.com";

	private static final String QQLOGIN = "privetix-vw://qqlogin/";
	/**
	 * isLoadedHomePage becomes true once, on the first page that finishes without error;
	 * isLoadError is cleared on each page start and set on error.
	 */
	private boolean isLoadedHomePage;
	private boolean isLoadError;

	public StarWebViewAdapter(StarWebViewActivity2 context, StarInfo starInfo) {
		this.mContext = context;
		this.mStarInfo = starInfo;
	}

	@Override
	public int getCount() {
		// The adapter always has exactly one row, so getItem and getItemId return placeholders.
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
		ViewHolder viewHolder;
		// A view is reused only when its tag is a ViewHolder; otherwise the layout is inflated and
		// initWebView sets it up and starts the first load, so a recycled row is not reloaded.
		if (convertView != null
				&& convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.webview_star_detail2,
					null);
			viewHolder.webView = (WebView) convertView
					.findViewById(R.id.webview_star);
			convertView.setTag(viewHolder);
			initWebView(viewHolder);
		}
		// This is refreshed on every bind so back and refresh calls reach the WebView on screen.
		myWebView = viewHolder.webView;
		return convertView;
	}

	private void initWebView(final ViewHolder viewHolder) {
		if (mStarInfo.getUrl() != null && !"".equals(mStarInfo.getUrl())) {
			baseUrl = mStarInfo.getUrl();
		} else {
			baseUrl = defaultUrl;
		}
		viewHolder.webView.setVerticalScrollBarEnabled(false);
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

		viewHolder.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Press and release give the WebView focus; returning false leaves the touch to the
		// WebView's own handling.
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
		viewHolder.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Logger.i(TAG, "onReceivedError(" + view + ", " + errorCode + ", "
						+ description + ", " + failingUrl);
				isLoadError = true;
				showNetWorkErrorHint(view, viewHolder);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.i(TAG, "onPageStarted:" + url);
				isLoadError = false;
				// The loading indicator is shown only until a first page has loaded cleanly; later
				// navigations load without it.
				if (!isLoadedHomePage) {
					showNetWorkLoading(view, true, viewHolder);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.i(TAG, "onPageFinished:" + url);

				// Both branches hide the indicator after a clean finish, but only the first marks
				// the home page as loaded. If the first page fails, the flag stays false, so the
				// next page start shows loading again.
				if (!isLoadedHomePage && !isLoadError) {
					isLoadedHomePage = true;
					showNetWorkLoading(view, false, viewHolder);
				} else if (!isLoadError) {
					showNetWorkLoading(view, false, viewHolder);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i(TAG, "shouldOverrideUrlLoading:" + url);
				// Scheme links are never loaded. If qqLogin handles code 1, the activity is
				// already finishing; otherwise the URL is only kept in currentUrl.
				if (url.startsWith(QQLOGIN)) {
					if (qqLogin(url)) {
						return true;
					}
					currentUrl = url;
					return true;
				}
				// Takes the text after the last slash: ".../video/12345" gives "12345", which
				// opens the detail screen; any other link loads in this same WebView.
				String tmp = url.substring(url.lastIndexOf("/") + 1);
				if (CommonUtils.isNumerber(tmp)) {
					gotoVideoDetailActivity(url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

		});

		// A star URL gets a query marker, so ".../star/7" loads as ".../star/7?from=android"; the
		// default site is loaded unchanged.
		currentUrl = mStarInfo.getUrl();
		if (currentUrl == null || "".equals(currentUrl)) {
			currentUrl = defaultUrl;
		} else {
			currentUrl = currentUrl + "?from=android";
		}
		myWebView = viewHolder.webView;
		myWebView.loadUrl(currentUrl);

	}

	private String currentUrl = null;

	protected void gotoVideoDetailActivity(String url) {

		// The card id is the last path segment, taken the same way shouldOverrideUrlLoading tested
		// it.
		final String infoUrl = "http://www.privetix.com/api/privetixApp_action-getCardById_cid-"
				+ url.substring(url.lastIndexOf("/") + 1) + ".html";
		// The request runs off the UI thread; its result, which may be null, is posted as message
		// 100 with a 100 ms delay.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = httpGet(infoUrl);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(100, result), 100);
			}
		}).start();
	}

	/**
	 * The no-argument Handler runs on the looper of the thread that built the adapter. msg.what is
	 * not checked, and a null body or unparsable JSON ends here without navigation.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			VideoInfo info = result == null ? null : getViedeoInfo(result);
			if (info == null) {
				return;
			}
			Intent intent = new Intent();
			// API level 14 and above opens VideoDetailActivity; older devices open
			// VideoDetailActivity2 with the same extra.
			if (Build.VERSION.SDK_INT >= 14) {
				intent.setClass(mContext, VideoDetailActivity.class);
				intent.putExtra("VideoInfo", info);
			} else {
				intent.setClass(mContext, VideoDetailActivity2.class);
				intent.putExtra("VideoInfo", info);
			}
			mContext.startActivity(intent);
		}
	};

	/**
	 * Expects a JSON array and builds the VideoInfo from its first element. Malformed JSON returns
	 * null, while an empty array returns a default VideoInfo, which is not null.
	 */
	protected VideoInfo getViedeoInfo(String httpGerResultString2) {
		VideoInfo tmp = new VideoInfo();
		if (null != httpGerResultString2)
			try {
				JSONArray array = new JSONArray(httpGerResultString2);
				if (array != null && array.length() > 0)
					tmp = new VideoInfo((JSONObject) array.get(0));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		return tmp;
	}

	public final static byte[] lock = new byte[0];

	/**
	 * A new client is made per call with 3-second connect and read timeouts. Only status 200
	 * yields the UTF-8 body; any other status or an I/O failure returns null.
	 */
	private String httpGet(String url) {
		// Get请求
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		HttpClient httpClnt = new DefaultHttpClient(httpParams);
		HttpGet httpGetReq = new HttpGet(url);
		String strResult = null;// 输出
		try {
			// 发送请求并等待响应
			HttpResponse res = httpClnt.execute(httpGetReq);

			// 若状态码为200 ok
			if (res.getStatusLine().getStatusCode() == 200) {
				// 读返回数据
				strResult = EntityUtils.toString(res.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The client is used only once, so its connection manager is shut down whether or not
			// the request succeeded.
			httpClnt.getConnectionManager().shutdown();
		}
		return strResult;
	}

	protected boolean qqLogin(String url) {
		// code=1：返回需要的参数
		// code=0：空跳过
		try {
			Logger.i(TAG, url);
			// The payload is the URL-encoded JSON after the last slash.
			String encoded = url.substring(url.lastIndexOf("/") + 1);
			JSONObject obj = new JSONObject(URLDecoder.decode(encoded));
			int code = obj.optInt("code");

			String[] names = { "at", "t", "f", "b", "n", "wvp" };
			String[] vaules = new String[names.length];
			for (int i = 0; i < names.length; i++) {
				// optString turns a missing key into an empty string, so every slot is non-null;
				// an empty "wvp" becomes "0".
				vaules[i] = obj.optString(names[i]);
			}
			if (vaules[5].equals("")) {
				vaules[5] = "0";
			}

			// Only code 1 syncs cookies, returns result 102 with "n", "b" and "wvp" as nickName,
			// bid and vipLevel, and finishes; other codes and JSON errors return false.
			if (code == 1) {
				syncCookiesToHttpClient();

				Intent data = new Intent();
				data.putExtra("nickName", vaules[4]);
				data.putExtra("bid", vaules[3]);
				data.putExtra("vipLevel", vaules[5]);
				mContext.setResult(102, data);
				mContext.finish();

				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void syncCookiesToHttpClient() {
		// CookieSyncManager must be created before getInstance is called at the end of this
		// method.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie("privetix.com");
		Calendar calendar = Calendar.getInstance();
		// The WebView cookies are handed on with an expiry 14 days after the current time.
		calendar.add(Calendar.DAY_OF_YEAR, 14); // 2周
		CookieSyncUtils.setCookiesToHttpClient(cookies, "privetix.com",
				calendar.getTime());
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Loading and error states are forwarded to the hosting activity, which owns the indicators.
	 */
	private void showNetWorkErrorHint(WebView mWebView, ViewHolder viewHolder) {
		mContext.showNetWorkErrorHint(mWebView);
	}

	private void showNetWorkLoading(WebView mWebView, boolean show,
			ViewHolder viewHolder) {
		mContext.showNetWorkLoading(mWebView, show);
	}

	/**
	 * Stored as the row view's tag so a reused view keeps its WebView without another lookup.
	 */
	class ViewHolder {
		public WebView webView;
	}

	WebView myWebView = null;

	/**
	 * Reloads the page currently shown in the last bound WebView.
	 */
	public void onPullDownToRefresh() {
		myWebView.reload();
	}

	/**
	 * Back moves through the WebView history and finishes the activity only when no history is
	 * left; other keys are ignored.
	 */
	public void onkeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			mContext.finish();
		}
	}

	/**
	 * The same as the Back key handling, without a key code to check.
	 */
	public void onGoBack() {
		if (myWebView.canGoBack()) {
			myWebView.goBack();
		} else {
			mContext.finish();
		}
	}
}
