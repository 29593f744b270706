package com.privetix.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.CommonWebViewActivity2;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CookieSyncUtils;

import java.net.URLDecoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebViewAdapter extends BaseAdapter {

	String TAG = "WebViewAdapter";
	CommonWebViewActivity2 mContext;
	String mUrl;

	public CommonWebViewAdapter(CommonWebViewActivity2 mContext, String url) {
		super();
		this.mContext = mContext;
		this.mUrl = url;
	}

	@Override
	public int getCount() {
		// The list has exactly one row, the WebView; getItem and getItemId return 0 because there
		// is no item data.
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

	class ViewHolder {
		public WebView webView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	String baseUrl = null;
	private String defaultUrl = "http://m.privetix.com";
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder viewHolder;

		// A convertView whose tag is not this adapter's ViewHolder is not reused. A fresh WebView
		// is then inflated, configured and loaded in its place.
		if (convertView == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.common_web_item, null);
			viewHolder.webView = (WebView) convertView
					.findViewById(R.id.webview_gonglue);
			convertView.setTag(viewHolder);
			initWebView(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Later calls go to the WebView of the row bound most recently.
		myWebView = viewHolder.webView;
		return convertView;
	}

	private boolean isLoadedHomePage;
	private boolean isLoadError;
	private static final String QQLOGIN = "privetix-vw://qqlogin/";

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
	@SuppressWarnings("deprecation")
	private void initWebView(final ViewHolder viewHolder) {
		// When no URL was given, the default mobile site is loaded.
		if (mUrl == null) {
			baseUrl = defaultUrl;
		} else {
			baseUrl = mUrl;
		}

		viewHolder.webView.setVerticalScrollBarEnabled(false);
		viewHolder.webView.setHorizontalScrollBarEnabled(false);
		// An alpha of 1 out of 255 leaves the WebView background almost fully transparent.
		viewHolder.webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

		WebSettings webSettings = viewHolder.webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setDomStorageEnabled(true);

		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 设置缓存模式：不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Taking focus on press and release lets text fields in the page receive keyboard input.
		// Returning false leaves the touch for the WebView itself to handle.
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
			public void onReceivedError(WebView mWebView, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(mWebView, errorCode, description,
						failingUrl);
				Logger.i(TAG, "onReceivedError(" + mWebView + ", " + errorCode
						+ ", " + description + ", " + failingUrl);
				// When a refresh fails, the flag is cleared here, so the onPageFinished call that
				// follows does not also report success.
				isLoadError = true;
				showNetWorkErrorHint(mWebView, viewHolder);
				if (isReload) {
					isReload = false;
					Toast.makeText(mContext, "刷新失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.i(TAG, "onPageStarted:" + url);
				// Each new page starts without an error. The loading view is shown only until the
				// first page has loaded, so pull-down refreshes do not show it.
				isLoadError = false;
				// 如果没加载过主页就显示加载框（下拉刷新不显示）
				if (!isLoadedHomePage) {
					showNetWorkLoading(view, true,viewHolder);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.i(TAG, "onPageFinished:" + url);
				// The loading view is hidden only when no error occurred, and the first error-free
				// finish also marks the home page as loaded.
				if (!isLoadedHomePage && !isLoadError) {
					isLoadedHomePage = true;
					showNetWorkLoading(view, false, viewHolder);
				} else if (!isLoadError) {
					showNetWorkLoading(view, false, viewHolder);
				}

				setTitle();
				if (isReload) {
					isReload = false;
					Toast.makeText(mContext, "刷新成功", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i(TAG,"shouldOverrideUrlLoading:"+ url);
				// The login result is the text after the last slash, URL-decoded and parsed as
				// JSON. The values array holds at, t, f, b, n and wvp in that order, so values[3]
				// is the bid, values[4] the nickname and values[5] the VIP level. The VIP level
				// becomes "0" when wvp is missing or empty.
				if (url.startsWith(QQLOGIN)) {
					try {
						Logger.i(TAG, url);
						int index = url.lastIndexOf("/");
						String res = url.substring(index + 1);
						res = URLDecoder.decode(res);// 中文转码
						JSONObject mJsonData = new JSONObject(res);
						String keys[] = { "at", "t", "f", "b", "n", "wvp" };
						String values[] = new String[keys.length];
						int code = mJsonData.optInt("code");
						for (int i = 0; i < keys.length; i++) {
							values[i] = mJsonData.optString(keys[i]);
						}
						if (values[5].equals("")) {
							values[5] = "0";
						}
						// Only code 1 sets result 102 with nickName, bid and vipLevel and finishes
						// the activity. Any other code, or JSON that does not parse, is ignored.
						// In every case the login URL itself is not loaded.
						if (code == 1) {// 成功登录
							syncCookiesToHttpClient();
							Intent intent = new Intent();
							intent.putExtra("nickName", values[4]);
							intent.putExtra("bid", values[3]);
							intent.putExtra("vipLevel", values[5]);
							mContext.setResult(102, intent);
							mContext.finish();
							return true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return true;
				} else {
					// All other URLs are loaded in this same WebView. This keeps navigation inside
					// it and builds the back history that onGoBack and onkeyDown step through.
					view.loadUrl(url);
					return true;
				}
			}
		});
		viewHolder.webView.loadUrl(baseUrl);
	}

	protected void setTitle() {
		// The title reads 详情 while there is back history, and 资讯攻略 on the first page.
		if (myWebView.canGoBack()) {
			mContext.setTitile("详情");
		} else {
			mContext.setTitile("资讯攻略");
		}
	}

	/**
	 * 将WebView的cookies同步到HttpClient中
	 */
	protected void syncCookiesToHttpClient() {
		// CookieSyncManager.getInstance needs createInstance to have run first. The WebView
		// cookies for privetix.com are then passed to CookieSyncUtils with an expiry 14 days from
		// now.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie("privetix.com");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 14);
		CookieSyncUtils.setCookiesToHttpClient(cookies, "privetix.com", calendar.getTime());
		CookieSyncManager.getInstance().sync();
	}

	private void showNetWorkErrorHint( WebView mWebView,ViewHolder viewHolder) {
		mContext.showNetWorkErrorHint(mWebView);
	} 

	private void showNetWorkLoading( WebView mWebView,boolean isLoading,ViewHolder viewHolder) {
		mContext.showNetWorkLoading(mWebView,isLoading);
	}

	WebView myWebView = null;
	boolean isReload = false;

	// 刷新
	public void onPullDownToRefresh() {
		// The flag makes the next onPageFinished or onReceivedError show a refresh success or
		// failure toast.
		isReload = true;
		myWebView.reload();
	}

	// 返回键监听
	public void onkeyDown(int keyCode, KeyEvent event) {
		// The back key steps back through the WebView history and finishes the activity only on
		// the first page; other keys are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			mContext.finish();
		}
	}

	// 按钮返回
	public void onGoBack() {
		// Works like the back-key handling, for an on-screen button that has no key code.
		if (myWebView.canGoBack()) {
			myWebView.goBack();
		} else {
			mContext.finish();
		}
	}

}
