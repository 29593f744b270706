/*
 * Hosts a single WebView as the only row of a list for GonlueActivity2: getView inflates it once,
 * initWebView configures it and loads mUrl or defaultUrl, and a WebViewClient tracks the load
 * state. Showing the loading and error states is delegated to the activity's showNetWorkLoading
 * and showNetWorkErrorHint, the title is set through its setTitile, and links starting with
 * QQLOGIN end the activity with the login result. myWebView, set in getView, is what refresh and
 * back handling act on, so getView has to run before them.
 */
package com.privetix.android.adapter;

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
import com.privetix.android.activity.GonlueActivity2;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CookieSyncUtils;

import java.net.URLDecoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAdapterForGonlueActivity2 extends BaseAdapter {
	
	/**
	 * The log tag matches WebViewAdapter's, so both adapters log under one tag.
	 */
	String TAG = "WebViewAdapter"; 

	GonlueActivity2 mContext;
	String mUrl; 
	String baseUrl = null;
	
	private String defaultUrl = "http://m.privetix.com";
	private static final String QQLOGIN = "privetix-vw://qqlogin/";

	/**
	 * Set by the first error-free finish and never reset; after that, page starts no longer ask
	 * the activity to show loading.
	 */
	private boolean isLoadedHomePage;
	/**
	 * Cleared at each page start and set on error, so a failed load's finish does not tell the
	 * activity to reveal the WebView.
	 */
	private boolean isLoadError;
	
	public WebViewAdapterForGonlueActivity2(GonlueActivity2 context, String url) {
		mContext = context;
		mUrl = url;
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
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder viewHolder;
		// A row is reused only when its tag is this adapter's ViewHolder; otherwise a fresh layout
		// is inflated, configured and loaded.
		if (convertView != null
				&& convertView.getTag() instanceof ViewHolder) {
			
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();

			// 加载布局
			convertView = View.inflate(context, R.layout.gonglue_item2, null);

			// 获取组件并放入viewHolder中
			viewHolder.webView = (WebView) convertView
					.findViewById(R.id.webview_gonglue);
			// The tag is what lets the check above recognise this row when it is recycled.
			convertView.setTag(viewHolder);
			initWebView(viewHolder);
		}

		// Later calls to setTitle, onPullDownToRefresh, onkeyDown and onGoBack act on this
		// WebView.
		myWebView = viewHolder.webView;

		return convertView;
	}

	private void initWebView(final ViewHolder viewHolder) {
		// A null mUrl falls back to defaultUrl; any other value is loaded as given.
		if (mUrl == null) {
			baseUrl = defaultUrl;
		} else {
			baseUrl = mUrl;
		}
		viewHolder.webView.setVerticalScrollBarEnabled(false); // 取消右边滚动块
		viewHolder.webView.setHorizontalScrollBarEnabled(false); // 取消下边滚动块
		viewHolder.webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		
		WebSettings webSettings = viewHolder.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		
		// 禁用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		viewHolder.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		viewHolder.webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only press and release take focus; returning false leaves every event to the
				// WebView.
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

		viewHolder.webView.setWebViewClient(new WebViewClient() { // 利用webView用于响应点击动作
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						
						Logger.i(TAG, "onReceivedError("+view+", "+errorCode+", "+description+", "+failingUrl);
						// Setting this before notifying the activity keeps the error display in
						// place when onPageFinished runs for the same load.
						isLoadError = true;
						showNetWorkErrorHint(view, viewHolder);
						
						// 刷新结束
						if(isReload){
							// Clearing the flag keeps the later onPageFinished from also showing
							// the success toast.
							isReload = false;
							Toast.makeText(mContext, "刷新失败", Toast.LENGTH_SHORT).show();
						}
					}

					// 页面刚开始载入
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						Logger.i(TAG, "onPageStarted:" + url);
						// Cleared at each start so a previous error does not affect this load.
						isLoadError = false;
						if (!isLoadedHomePage) {
							showNetWorkLoading(view, true, viewHolder);
						}
					}

					// 页面载入完成
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);

						Logger.i(TAG, "onPageFinished:" + url);

						// Either branch tells the activity to stop showing loading; the first one
						// also records that the home page has loaded.
						if (!isLoadedHomePage && !isLoadError) {
							isLoadedHomePage = true;
							showNetWorkLoading(view, false, viewHolder);
						} else if (!isLoadError) {
							showNetWorkLoading(view, false, viewHolder);
						}
						
						// The title is refreshed after every finish, including failed loads.
						setTitle();
						
						// 刷新结束
						if(isReload){
							isReload = false;
							Toast.makeText(mContext, "刷新成功", Toast.LENGTH_SHORT).show();
						}
					}

					// 重新加载网页
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {

						Logger.i(TAG, "shouldOverrideUrlLoading:" + url);
						// QQ登录回调
						if (url.startsWith(QQLOGIN)) {
							try {
								Logger.i(TAG, url);
								// The text after the last slash is URL-decoded and parsed as a
								// JSON object.
								int last = url.lastIndexOf("/");
								String json = URLDecoder.decode(url.substring(last + 1));
								JSONObject obj = new JSONObject(json);
								int code = obj.optInt("code");
								// Missing keys read as empty strings, keeping values aligned with
								// keys by index.
								String[] keys = new String[] { "at", "t", "f", 
										"b", "n", "wvp" };
								String[] values = new String[keys.length];//at,t,f,b,n, wvp
								
								for (int i = 0; i < keys.length; i++) {
									values[i] = obj.optString(keys[i]);
								}

								// An absent or blank wvp gives a vipLevel of "0".
								if (values[5].equals("")) {
									values[5] = "0";
								}
								
								// On code 1 the cookies are copied first, then the activity
								// returns result 102 with nickName, bid and vipLevel and closes.
								if (code == 1) {
									// 数据有效，代表登录成功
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
							// Any other code or a JSON error still consumes the callback URL
							// without loading it.
							return true;
						} else {
							// Other links stay inside this WebView; returning true marks them as
							// handled here.
							view.loadUrl(url);
							return true;
						}

					}
				});

		// 加载初始网址
		viewHolder.webView.loadUrl(baseUrl);

	}

	protected void setTitle() {
		// Since mContext is declared as GonlueActivity2, this check only excludes a null mContext.
		if(mContext instanceof GonlueActivity2){
			if(myWebView.canGoBack()){
				mContext.setTitile("详情");
			}else{
				mContext.setTitile("资讯攻略");
			}
		}
	}

	protected void syncCookiesToHttpClient() {
		// 同步WebView的cookie到HttpClient
		CookieSyncManager.createInstance(mContext);
		// CookieSyncManager.createInstance above must precede the getInstance call at the end of
		// this method.
		CookieManager cookieMgr = CookieManager.getInstance();
	
		String cookies = cookieMgr.getCookie("privetix.com");
		
		Calendar cal = Calendar.getInstance();
		// The expiry passed to CookieSyncUtils is 14 days from now, for example day 200 becomes
		// day 214.
		cal.add(Calendar.DAY_OF_YEAR, 14);
		
		CookieSyncUtils.setCookiesToHttpClient(cookies, "privetix.com", cal.getTime());
		CookieSyncManager.getInstance().sync();
	}
	
	private void showNetWorkErrorHint(WebView mWebView, final ViewHolder viewHolder){
		// The error display belongs to the activity; the ViewHolder parameter is not used.
		mContext.showNetWorkErrorHint(mWebView);
		
	}

	private void showNetWorkLoading(WebView mWebView, boolean isLoading, final ViewHolder viewHolder){
		// The activity decides which views to show for the loading and loaded states.
		mContext.showNetWorkLoading(mWebView, isLoading);
	
	}

	class ViewHolder {
		public WebView webView;
	}
	
	WebView myWebView = null;
	boolean isReload = false;
	public void onPullDownToRefresh(){
		// The flag makes the next finish or error callback show one toast and then clear it.
		isReload = true;
		myWebView.reload();
	}
	public void onkeyDown(int keyCode, KeyEvent event) {
		
		// 获取当前的mWebView
		if(keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()){
			// Back goes through the WebView history and finishes the activity only when no history
			// is left.
			myWebView.goBack();
		}else if(keyCode == KeyEvent.KEYCODE_BACK ){
			mContext.finish();
		}
	}
	
	public void onGoBack(){
		// Matches onkeyDown's back handling without a key check.
		if(myWebView.canGoBack()){
			myWebView.goBack();
		}else{
			mContext.finish();
		}
	}
	
}
