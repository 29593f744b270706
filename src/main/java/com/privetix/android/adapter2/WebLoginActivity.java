/*
 * Shows a login page as the only row of a list. getView builds the row once, tags it with a
 * PageState that holds its WebView, and reuses it whenever the list passes that row back.
 * initWebView configures the WebView and hands this adapter and the PageState to
 * LoginWebViewClient. The package-level helpers below pass title, loading and error state to the
 * host activity and copy cookies for HTTP requests.
 */
package com.privetix.android.adapter2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import com.privetix.android.R;
import com.privetix.android.activity.CommonWebViewActivity2;
import com.privetix.android.tools.CookieSyncUtils;

import java.util.Calendar;

/**
 * One-row list holding the login web page. When the page calls back with
 * privetix-vw://qqlogin/, LoginWebViewClient saves the cookies and returns the user to the host
 * with result 102.
 */
public class WebLoginActivity extends BaseAdapter {

	final String TAG = "WebLoginActivity";
	final CommonWebViewActivity2 activity;
	private final String url;

	boolean pageFinished;
	boolean refreshing;
	/**
	 * WebView of the row drawn last; it is null until getView runs, and refreshPage needs it.
	 */
	private WebView webView;

	public WebLoginActivity(CommonWebViewActivity2 activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		PageState pageState;
		// A row tagged with PageState already holds a loaded WebView, so it is returned without
		// loading the page again.
		if (convertView != null && convertView.getTag() instanceof PageState) {
			pageState = (PageState) convertView.getTag();
		} else {
			convertView = View.inflate(parent.getContext(), R.layout.common_web_item, null);
			pageState = new PageState();
			pageState.webView = (WebView) convertView.findViewById(R.id.webview_gonglue);
			convertView.setTag(pageState);
			initWebView(pageState);
		}
		webView = pageState.webView;
		return convertView;
	}

	private void initWebView(PageState pageState) {
		WebView view = pageState.webView;
		view.setVerticalScrollBarEnabled(false);
		view.setHorizontalScrollBarEnabled(false);
		// Alpha 1 of 255 makes the background almost fully transparent.
		view.setBackgroundColor(Color.argb(1, 0, 0, 0));
		WebSettings settings = view.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		// The page is always fetched from the network, never from the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		view.setOnTouchListener(new WebFocusTouchListener());
		view.setWebViewClient(new LoginWebViewClient(this, pageState));
		view.loadUrl(url);
	}

	/**
	 * 回退后标题为“详情”，首页为“资讯攻略”
	 */
	void refreshPage() {
		if (webView.canGoBack()) {
			activity.setTitile("详情");
		} else {
			activity.setTitile("资讯攻略");
		}
	}

	/**
	 * 把 privetix.com 的 cookie 存给 HttpClient，保存两周
	 */
	void saveLoginInfo() {
		// createInstance must run before CookieSyncManager.getInstance, which throws otherwise;
		// the expiry set below is 14 days from now.
		CookieSyncManager.createInstance(activity);
		String cookies = CookieManager.getInstance().getCookie("privetix.com");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, 14);
		CookieSyncUtils.setCookiesToHttpClient(cookies, "privetix.com", c.getTime());
		CookieSyncManager.getInstance().sync();
	}

	void setPageLoading(WebView view, boolean loading, PageState pageState) {
		activity.showNetWorkLoading(view, loading);
	}

	void showLoadError(WebView view, PageState pageState) {
		activity.showNetWorkErrorHint(view);
	}

	static class PageState {
		WebView webView;
	}
}
