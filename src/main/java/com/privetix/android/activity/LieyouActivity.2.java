/*
 * Shows a web page in a WebView, using the address from the launching intent's "baseUrl" extra and
 * a custom title bar that shows the "title" extra or a default. onCreate binds the views, builds
 * the title bar, then configures the WebView and starts loading it, and restores saved WebView
 * state last. Helper methods turn strings sent by the page, mostly JSON, into intents for a video
 * player, a download service, a channel screen or another instance of this activity. A
 * WebChromeClient swaps the WebView for a fullscreen custom view, and the back key leaves that
 * view first. The WebView's onResume and onPause are called by name through reflection.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.service.DownloadFileService;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.view.CustomTitleView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LieyouActivity extends BaseSherlockActivity2 implements View.OnClickListener {
	private static final String TAG = "LieyouActivity";
	WebView webView; // 展示页面
	private RelativeLayout container; // webview容器
	private RelativeLayout loadingLayout; // loading组件
	private RelativeLayout errorLayout; // 错误页面
	private Button retryButton; // 重试按钮
	private ImageView loadingImage;
	/**
	 * Kept as a field so onKeyDown can leave fullscreen by calling onHideCustomView directly.
	 */
	WebChromeHandler chromeHandler;
	// webview相关
	String pendingUrl = null;
	private String baseUrl = ""; // 地址链接
	private WebChromeClient.CustomViewCallback customViewCallback = null; // 用来记录webview的customView的回调
	/**
	 * Non-null only while fullscreen; during that time the WebView is detached from container.
	 */
	View customView = null; // webview的customView，如果有的话
	/**
	 * When true, onKeyDown finishes on any key before it looks at the key code.
	 */
	boolean exitOnBack = false;

	boolean loadFailed;
	ArrayList<String> pendingItems = new ArrayList<String>();
	private RelativeLayout noticeBoard; // 公告面板
	private ImageButton noticeCancelButton;
	CustomTitleView titleView = null;
	String title = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// statistics
		umengPageDisabled = false;
		pageName = "LieyouActivity";

		setContentView(R.layout.activity_lieyou);
		title = getIntent().getStringExtra("title");
		Log.e(TAG, "title == " + title);
		// Must run before initWebView2, which uses the webView that bindViews assigns.
		bindViews();
		initExitDialog2();
		initWebView2();

		// restore status
		if (savedInstanceState != null) {
			// Runs after initWebView2 has configured the WebView and already started loading
			// baseUrl.
			webView.restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView history in the same bundle that onCreate passes to restoreState.
		webView.saveState(outState);
	}

	private void initExitDialog2() {
		titleView = new CustomTitleView(this);
		// DISPLAY_SHOW_CUSTOM is the only display option set, so the default title and home views
		// are hidden and titleView takes their place.
		titleView.setIbtnbackClickListener(new BackClickListener(this));

		if (title == null)
			titleView.setTitle("我的偶像");
		else
			titleView.setTitle(title);

		ActionBar actionBarView = getSupportActionBar();
		actionBarView.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBarView.setCustomView(titleView);
	}

	private void initWebView2() {
		// Requires the intent to carry extras, because getExtras() is dereferenced here;
		// openCardPage supplies baseUrl this way.
		baseUrl = getIntent().getExtras().getString("baseUrl");
		Logger.log(TAG, "baseUrl:" + baseUrl);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// An alpha of 1 out of 255 makes the background almost fully transparent.
		webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		// The JavaScript object named "android" is registered only on API 17 and above.
		if (Build.VERSION.SDK_INT >= 17) {
			webView.addJavascriptInterface(new JsBridge(this), "android"); // js调用android的桥梁
		}

		// webview properties
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 插件相关
		webSettings.setPluginsEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 让网页自适应屏幕宽度
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 设置渲染优先级

		// 登记触摸事件
		webView.setOnTouchListener(new WebTouchListener(this));
		// 登记chromeclient
		chromeHandler = new WebChromeHandler();
		webView.setWebChromeClient(chromeHandler);
		// 登记webclient
		webView.setWebViewClient(new WebViewClientImpl(this));
		// 加载地址
		webView.loadUrl(baseUrl);
	}

	/**
	 * Joins the asset's lines without separators, so "a\nb" comes back as "ab"; any exception
	 * yields an empty string.
	 */
	protected String readAsset(String asset) {
		String result = "";
		BufferedReader bufferedReader = null;
		try {
			InputStream input = getResources().getAssets().open(asset);
			InputStreamReader reader = new InputStreamReader(input);
			bufferedReader = new BufferedReader(reader);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				result += line;
			}
			Logger.log(TAG, "Result == " + result);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	protected void openVideoPlayer(String str) {
		Intent intent = new Intent(this, FullScreenVideoPlayActivity.class);
		intent.putExtra("flv", str);
		// The same address is passed under both video keys, and a missing title becomes an empty
		// string.
		intent.putExtra("flv_privetix", str);
		String tile = this.title == null ? "" : this.title;
		intent.putExtra("title", tile);
		intent.putExtra("videoIntroduction", "");
		intent.putExtra("infoFile", "");
		intent.putExtra("isZhanwaiVideo", true);
		startActivity(intent);
	}

	protected void downloadFile2(String str) {
		Logger.log(TAG, "downloadFile str == " + str);
		try {
			// Turns &quot; entities back into quotes so HTML-escaped JSON parses; a parse error is
			// only logged and no download starts.
			str = str.replaceAll("&quot;", "\"");
			JSONObject object = new JSONObject(str);
			String url = object.optString("link");
			String fileName = object.optString("fileName");
			if (TextUtils.isEmpty(fileName))
				fileName = UUID.randomUUID() + ".apk";
			Logger.log(TAG, "fileName == " + fileName);
			Logger.log(TAG, "url == " + url);
			Intent intent = new Intent(this, DownloadFileService.class);
			intent.putExtra("fileName", fileName);

			// The address is rewritten before it goes into the intent; the file is saved under the
			// external storage "Download" folder.
			url = buildApkUrl(url);

			intent.putExtra("fileUrl", url);
			intent.putExtra("filePath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
			startService(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	String buildApkUrl(String url) {
		int slash = url.lastIndexOf("/");
		int dot = url.lastIndexOf(".");
		if (slash < 0 || dot <= slash)
			return url;
		String name = url.substring(slash + 1, dot);
		String encoded;
		try {
			encoded = URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return url;
		}
		url = url.substring(0, url.lastIndexOf("/")) + "/" + encoded + ".apk";

		return url;
	}

	protected void openChannel(Context context, String str) {
		try {
			// Missing "gid" or "gname" become empty strings through optString; this local title
			// hides the field.
			JSONObject object = new JSONObject(str);
			String gameId = object.optString("gid");
			String title = object.optString("gname");
			Intent intent = new Intent(context, ChannelActivity.class);
			intent.putExtra("gameId", gameId);
			intent.putExtra("title", title);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	final void loadCard(String id) {
		String url = "http://www.video-site.example/api/app_action-getCardById_key-API_KEY_PLACEHOLDER_cid-" + id + ".html";
		Logger.log(TAG, url);
		// showLoading has an empty body, so the screen does not change; the response goes to
		// CardCallback.
		showLoading(true);
		HttpClient2.get(url, null, new CardCallback(this));
	}

	private void showLoading(boolean show) {
	}

	final void openCardPage(Context context, String str) {
		try {
			JSONObject object = new JSONObject(str);
			// getString throws when "bid" is missing, and the catch then opens nothing.
			String bid = object.getString("bid");
			String url = "http://m.video-site.example/mobile/home_action-card_bid-" + bid + ".html?from=android&mobileApp=1";
			// Starts a new LieyouActivity without a "title" extra, so it shows the default title.
			Intent intent = new Intent(context, LieyouActivity.class);
			intent.putExtra("baseUrl", url);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves only the error layout visible; its retry button reloads baseUrl in onClick.
	 */
	final void showErrorPage() {
		loadingLayout.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	// loading处理
	private void toggleLoading(boolean show) {
		if (show) {
			loadingLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		}

		ScreenUtil.toggleAnimation(loadingImage, show);
	}

	private void bindViews() {
		webView = (WebView) findViewById(R.id.wv_lieyou);
		container = (RelativeLayout) findViewById(R.id.rl_lieyou_container);

		loadingLayout = (RelativeLayout) findViewById(R.id.network_loading);
		// The loading image and the retry button are looked up inside their parent layouts; both
		// buttons send clicks to onClick.
		loadingImage = (ImageView) loadingLayout.findViewById(R.id.loading_image);
		errorLayout = (RelativeLayout) findViewById(R.id.network_load_error);
		noticeBoard = (RelativeLayout) findViewById(R.id.rl_notice_board);
		noticeCancelButton = (ImageButton) findViewById(R.id.ibtn_notice_board_cancle);
		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);

		noticeCancelButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume");
		// resumeTimers acts on every WebView in the process, not only this one.
		webView.resumeTimers();
		// If the method cannot be found or invoked, invokeWebViewMethod only logs.
		invokeWebViewMethod("onResume");
		webView.requestFocus();
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Back from a screen that a link opened: the same link opens it again.
		pendingUrl = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log(TAG, "onPause");
		invokeWebViewMethod("onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.log(TAG, "onStop");
		pauseVideo();
	}

	private void pauseVideo() {
		// Runs the page's videoPause function; any script error appears only in the console log.
		webView.loadUrl("javascript:videoPause()");
	}

	@Override
	protected void onDestroy() {
		// Cancels this activity's HttpClient2 requests before the base class teardown runs.
		HttpClient2.cancelRequests(this, true);
		super.onDestroy();

		Logger.log(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are always consumed; other keys reach the superclass unless exitOnBack is
		// set.
		boolean result = true;
		if (exitOnBack) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& customView != null) {
			chromeHandler.onHideCustomView();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {// 如果有历史记录就回退之
			// With history: app id "24" finishes the activity, and any other app id goes back one
			// page.
			if ("24".equals(PrivetixApplication.appId))
				finish();
			else
				createExitPopup();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	void createExitPopup() {
		// Goes one page back in the WebView history; no popup is shown.
		webView.goBack();
		// The link that was left may be tapped again, so it no longer counts as a repeat.
		pendingUrl = null;
	}

	class WebChromeHandler extends WebChromeClient {
		// 处理webview中的全屏显示
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			Logger.log(TAG, "onShowCustomView");
			// A second custom view is refused at once through its own callback while one is
			// already showing.
			if (customView != null) {
				callback.onCustomViewHidden();
			} else {
				view.setBackgroundColor(Color.BLACK);
				view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

				// Fullscreen
				container.removeView(webView);
				container.addView(view);

				customView = view;
				customViewCallback = callback;
				
				//关闭actionbar
				getSupportActionBar().hide();
			}
		}

		@Override
		public void onHideCustomView() {
			Logger.log(TAG, "onHideCustomView");
			// Does nothing when not fullscreen; otherwise it puts the WebView back, notifies the
			// saved callback and shows the action bar again.
			if (customView != null) {
				container.removeView(customView);
				customView = null;

				container.addView(webView);
				customViewCallback.onCustomViewHidden();
				getSupportActionBar().show();
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Page console output is logged under the tag "ZR" with its source and line.
			Log.d("ZR", cm.message() + " at " + cm.sourceId() + ":" + cm.lineNumber());
			return super.onConsoleMessage(cm);
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Shown while a video is still loading.
			return new ProgressBar(LieyouActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_notice_board_cancle:
			noticeBoard.setVisibility(View.GONE);
			break;
		case R.id.btn_retry:
			webView.loadUrl(baseUrl);
			break;
		default:
			break;
		}
	}

	/**
	 * Instance registered under the name "android" in initWebView2.
	 */
	public class JsBridge {
		private Context context;

		public JsBridge(Context context) {
			this.context = context;
		}

		public String getChannelId() {
			return DeviceUtil.getChannelId(context);
		}

		public void trackClick(int id) {
			// Only id 3 is handled; other ids are ignored.
			switch (id) {
			case 3:// add_idol_btn_click_count
				com.umeng.a.f.b(context, "add_idol_btn_click_count");
				break;

			default:
				break;
			}
		}

	}

	// 通过反射调用WebView的无参方法
	private void invokeWebViewMethod(String className) {
		if (webView != null) {
			try {
				WebView.class.getMethod(className).invoke(webView);
			} catch (NoSuchMethodException nsme) {
				Log.i("No such method: " + className, nsme.toString());
			} catch (IllegalAccessException e) {
				Log.i("Illegal Access: " + className, e.toString());
			} catch (InvocationTargetException ite) {
				Log.d("Invocation Target Exception: " + className, ite.toString());
			}
		}
	}
}
