/*
 * Hosts one web page whose start address comes from the launching intent, showing a loading panel
 * until the first page finishes and an error panel with a retry button if loading fails. Link
 * clicks are routed: in-app scheme links open native screens or start a download, the login page
 * opens the native login screen, and any other link gets Android marker parameters appended before
 * it loads. Page scripts can call back into native code through a bridge object named "android".
 * Full-screen video from the page replaces the WebView inside the container until it is hidden,
 * and both the Back key and the action bar back button leave full screen first.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.service.DownloadFileService;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.view.MyActionBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so initView can register the activity itself for the notice board
 * close button and the retry button, both handled in onClick.
 */
public class PrivetixWebActivity extends BaseSherlockActivity implements View.OnClickListener {

	private static final String TAG = "PrivetixWebActivity";

	private ImageButton ibtnNoticeBoardCancle;

	private RelativeLayout rlNoticeBoard;

	private RelativeLayout rlNetworkLoading;

	private RelativeLayout rlLieyouContainer;

	private Button btnRetry;

	private RelativeLayout rlNetworkLoadError;

	/**
	 * 主页面地址
	 */
	private String baseUrl;

	/**
	 * 是否已经加载过首页面
	 * 
	 */
	private boolean isLoadedHomePage;
	private WebChromeClient.CustomViewCallback mCallback = null;
	/**
	 * Non-null only while a full-screen custom view from the page is in the container; the Back
	 * key and the action bar back button test it first.
	 */
	private View mView = null;
	private WebView mWebView;
	/**
	 * Kept as a field so the back button and onKeyDown can call onHideCustomView directly.
	 */
	private LieyouWebChromeClient mWebChromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.hasFragment = false;
		mPageName = TAG;
		setContentView(R.layout.activity_lieyou);

		this.title = getIntent().getStringExtra("title");

		Log.e(TAG, "title == " + title);
		// initView must run first because initWebView and the click listeners use the views it
		// looks up; initWebView also starts loading baseUrl right away.
		initView();
		initActionBar();
		initWebView();
		initDialog();
		// Restores the saved history into the WebView that initWebView has just configured;
		// onSaveInstanceState writes it into the same bundle.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}

	private void initDialog() {
	}

	MyActionBarView customView = null;

	private void initActionBar() {
		customView = new MyActionBarView(this);
		customView.setIbtnbackClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same priority as the Back key: leave full screen if a custom view is showing,
				// otherwise close the activity.
				if (mView != null) {
					mWebChromeClient.onHideCustomView();
				} else {
					PrivetixWebActivity.this.finish();
				}
			}
		});
		// Falls back to a fixed label when the launching intent had no "title" extra.
		if (title == null) {
			customView.setTitle("我的偶像");
		} else {
			customView.setTitle(title);
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}

	String title = null;

	private void initWebView() {
		// The launching intent must carry extras, since getExtras() is dereferenced directly.
		baseUrl = getIntent().getExtras().getString("baseUrl");
		Logger.i(TAG, "baseUrl:" + baseUrl);
		mWebView.setVerticalScrollBarEnabled(false); // 取消垂直滚动条
		mWebView.setHorizontalScrollBarEnabled(false); // 取消水平滚动条
		// An alpha of 1 out of 255 gives an almost fully transparent background.
		mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

		if (Build.VERSION.SDK_INT >= 17) {
			// The bridge is registered under the name "android" only on API 17 and above; on older
			// versions page scripts see no such object.
			mWebView.addJavascriptInterface(new JavascriptInterfaceObj(this), "android");
		}

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 可用JS
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 设置渲染优先级
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Requests focus on touch down and up so the WebView takes focus when tapped; returning
		// false still lets the WebView handle the touch itself.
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

		mWebChromeClient = new LieyouWebChromeClient();
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Logger.i(TAG, "onReceivedError(" + view + ", " + errorCode + ", " + description + ", " + failingUrl);
				// Hides the WebView and the loading panel; only the retry button in onClick leaves
				// this state.
				showNetWorkErrorHint();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.i(TAG, "onPageStarted:" + url);

				// Only navigations before the first successful home page load show the loading
				// panel; later ones keep the page visible.
				if (!isLoadedHomePage) {
					// 如果首页面没有加载，显示加载提示
					showNetWorkLoading(true);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.i(TAG, "onPageFinished:" + url);
				// The loading panel is dismissed only if no error panel is showing; after an
				// error, isLoadedHomePage stays false so a retry shows the loading panel again.
				if (!isLoadedHomePage && rlNetworkLoadError.getVisibility() != View.VISIBLE) {
					isLoadedHomePage = true;
					showNetWorkLoading(false);
				} else {
					url.contains("pageType=video");
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i(TAG, "shouldOverrideUrlLoading:" + url);

				// Every in-app scheme link is consumed, even if no sub-path matches. Each branch
				// takes the text after the last slash as its payload, so the payload must not
				// contain a raw slash; for example, a home link ending in
				// %7B%22bid%22%3A%2212%22%7D decodes to {"bid":"12"} for startAuthorActivity.
				if (url.startsWith("privetix-vw")) { // 应用内跳转的URIScheme
					if (url.startsWith("privetix-vw://home/")) {
						String tid = url.substring(url.lastIndexOf("/") + 1);
						startAuthorActivity(PrivetixWebActivity.this, URLDecoder.decode(tid));
					} else if (url.startsWith("privetix-vw://video/")) {
						String videoid = url.substring(url.lastIndexOf("/") + 1);
						// Unlike the other branches, the video id is passed without URL decoding.
						startVideoDetailActivity(videoid);
					} else if (url.startsWith("privetix-vw://zone/") || url.startsWith("privetix-vw://game/")) {
						String gameid = url.substring(url.lastIndexOf("/") + 1);
						goToChannel(PrivetixWebActivity.this, URLDecoder.decode(gameid));
					} else if (url.startsWith("privetix-vw://download/")) {
						String link = url.substring(url.lastIndexOf("/") + 1);
						downloadFile(PrivetixWebActivity.this,URLDecoder.decode(link));
					}
					return true;
				} else if (url.startsWith("http://m.videoshare.example/mobile/login.php")) {
					Intent intent = new Intent(PrivetixWebActivity.this, LoginActivity.class);
					startActivity(intent);
					return true;
				} else if (url.contains("from=android")) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				// For example, ".../page" becomes ".../page?from=android&privetixMobile=1", while
				// ".../page?a=1" becomes ".../page?a=1&from=android&privetixMobile=1".
				url += url.indexOf("?") == -1 ? "?from=android&privetixMobile=1" : "&from=android&privetixMobile=1";
				view.loadUrl(url);
				return true;
			}

		});
		mWebView.loadUrl(baseUrl);
	}

	/**
	 * The payload is JSON whose quotes may arrive as &quot; entities, which are restored before
	 * parsing. A missing "link" becomes an empty string and the service is still started;
	 * malformed JSON is only logged, and nothing is downloaded.
	 */
	protected void downloadFile(Context context, String link) {
		try {
			link = link.replaceAll("&quot;", "\"");
			JSONObject obj = new JSONObject(link);
			String fileUrl = obj.optString("link");
			String fileName = obj.optString("fileName");
			if(TextUtils.isEmpty(fileName)){
				// Without a file name, a random UUID with an .apk suffix is used.
				fileName = UUID.randomUUID() + ".apk";
			}
		    Intent it = new Intent(PrivetixWebActivity.this, DownloadFileService.class);
	        it.putExtra("fileName", fileName);
	        it.putExtra("fileUrl", fileUrl);
	        it.putExtra("filePath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
	        startService(it);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls from page script reach these methods on a WebView worker thread, not the main thread.
	 */
	public class JavascriptInterfaceObj {
		private Context mContext;

		/**
		 * Instantiate the interface and set the context
		 */
		public JavascriptInterfaceObj(Context c) {
			mContext = c;
		}

		public String getVersionName() {
			return DeviceManager.getVersionName(mContext);
		}
		
		public void clickEvent(int id) {
			// Only id 3 records an analytics event; any other id is ignored.
			switch (id) {
			case 3:
				MobclickAgent.onEvent(mContext, "add_idol_btn_click_count");
				break;
			}

		}
		
		/**
		 * Unlike downloadFile, the page-supplied title is used as the file name as is, with no
		 * fallback for an empty value.
		 */
		public void downLoadFile(String title,String downloadUrl){
			Intent it = new Intent(PrivetixWebActivity.this, DownloadFileService.class);
	        it.putExtra("fileName", title);
	        it.putExtra("fileUrl", downloadUrl);
	        it.putExtra("filePath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
	        PrivetixWebActivity.this.startService(it);
		}
	}

	/**
	 * Expects a JSON payload with "gid" and "gname"; missing keys become empty strings through
	 * optString.
	 */
	protected void goToChannel(Context context, String url) {
		try {
			JSONObject obj = new JSONObject(url);
			String gid = obj.optString("gid");
			String gname = obj.optString("gname");
			Intent intent = new Intent(context, ChannelActivity.class);
			intent.putExtra("gameId", gid);
			intent.putExtra("title", gname);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the video card and opens a detail screen built from the first element of the
	 * returned JSON array. An empty body or empty array opens nothing and shows no message; only a
	 * request failure shows the toast.
	 */
	private void startVideoDetailActivity(String videoid) {
		String url = "http://www.videoshare.example/api/app_action-getCardById_key-YOUR_API_KEY_cid-"+videoid+".html";
		Logger.i(TAG,url);
		showLoadingVideoInfo(true);
		AsyncNetClient.get(url, null, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				if(content!=null&&!"".equals(content)){
					try {
						JSONArray arr = new JSONArray(content);
						if(arr.length()>0){
							JSONObject obj = arr.getJSONObject(0);
							VideoInfo info = new VideoInfo(obj);
							Intent intent = null;
							// The SDK 14 threshold picks between the two detail activities; both
							// receive the same VideoInfo extra.
							if(Build.VERSION.SDK_INT>=14){
								intent = new Intent(PrivetixWebActivity.this, VideoDetailActivity.class);
							}else{
								intent = new Intent(PrivetixWebActivity.this, VideoDetailActivity2.class);
							}
							intent.putExtra("VideoInfo", info);
							Log.e("WebVideo", "info.title"+info.title);
							PrivetixWebActivity.this.startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				showLoadingVideoInfo(false);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showLoadingVideoInfo(false);
				Toast.makeText(PrivetixWebActivity.this, R.string.annual_reward_activity_request_video_info_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showLoadingVideoInfo(boolean b) {
		
	}

	/**
	 * Opens a new instance of this activity on the author's home page. getString throws if "bid"
	 * is absent, so that case is only logged and nothing opens.
	 */
	private void startAuthorActivity(Context context, String id) {
		try {
			JSONObject obj = new JSONObject(id);
			String bid = obj.getString("bid");
			// The marker parameters are already in this address because the new activity loads it
			// through loadUrl, not through link rewriting.
			String baseUrl = "http://m.videoshare.example/mobile/home_action-card_bid-"+bid +".html?from=android&privetixMobile=1";
			Intent intent = new Intent(context, PrivetixWebActivity.class);
			intent.putExtra("baseUrl", baseUrl);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showNetWorkErrorHint() {
		rlNetworkLoading.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		rlNetworkLoadError.setVisibility(View.VISIBLE);
	}

	/**
	 * The three panels are mutually exclusive: loading and error each hide the WebView, and the
	 * final state shows only the WebView.
	 */
	private void showNetWorkLoading(boolean show) {
		if (show) {
			rlNetworkLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			rlNetworkLoadError.setVisibility(View.GONE);
		} else {
			rlNetworkLoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			rlNetworkLoadError.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.wv_lieyou);
		rlLieyouContainer = (RelativeLayout) findViewById(R.id.rl_lieyou_container);
		rlNetworkLoading = (RelativeLayout) findViewById(R.id.network_loading);
		rlNetworkLoadError = (RelativeLayout) findViewById(R.id.network_load_error);
		rlNoticeBoard = (RelativeLayout) findViewById(R.id.rl_notice_board);

		ibtnNoticeBoardCancle = (ImageButton) findViewById(R.id.ibtn_notice_board_cancle);
		// The retry button is looked up inside the error panel, so it is only reachable while that
		// panel is visible.
		btnRetry = (Button) rlNetworkLoadError.findViewById(R.id.btn_retry);
		ibtnNoticeBoardCancle.setOnClickListener(this);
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
	protected void onStop() {
		super.onStop();
		Logger.i(TAG, "onStop");
		// Runs a script in the page; it only has an effect if the loaded page defines a global
		// videoPause function.
		pausePlay();
	}

	private void pausePlay() {
		mWebView.loadUrl("javascript:videoPause()");

	}

	@Override
	protected void onDestroy() {
		// Cancels requests tied to this context so a late response cannot start a detail screen
		// after the activity is gone.
		AsyncNetClient.cancel(this, true);
		super.onDestroy();
		Logger.i(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in this order: leave full screen, then go back in web history, then
		// close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mView != null)) {
			mWebChromeClient.onHideCustomView();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView.canGoBack())) {
			/**
			 * appid 为 24 时直接关闭页面，不回退网页历史
			 */
			if ("24".equals(PrivetixApplication.appid)) {
				finish();
			} else {
				mWebView.goBack();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_notice_board_cancle:
			rlNoticeBoard.setVisibility(View.GONE);
			break;
		case R.id.btn_retry:
			// Resetting the flag lets onPageStarted show the loading panel again and
			// onPageFinished hide it once the reload succeeds.
			isLoadedHomePage = false;
			mWebView.loadUrl(baseUrl);
			break;
		default:
			break;
		}

	}

	/**
	 * Swaps a full-screen view from the page into the container in place of the WebView and back,
	 * hiding the action bar while it is shown.
	 */
	private class LieyouWebChromeClient extends WebChromeClient {

		public void onShowCustomView(View view, CustomViewCallback callback) {
			// 已有全屏视图时不再显示新的视图
			if (mView != null) {
				// A second request while one view is showing is declined at once, so the WebView
				// treats the new view as dismissed.
				callback.onCustomViewHidden();
				return;
			}
			view.setBackgroundColor(0xff000000); // 設定背景色
			view.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			// The WebView is taken out of the container while the custom view fills it, and
			// onHideCustomView adds it back.
			rlLieyouContainer.removeView(mWebView);
			rlLieyouContainer.addView(view);
			mView = view;
			mCallback = callback;
			
			getSupportActionBar().hide();
		}

		public void onHideCustomView() {
			if (mView == null) {
				return;
			}
			rlLieyouContainer.removeView(mView);
			mView = null;
			rlLieyouContainer.addView(mWebView); // 全屏时移除了WebView，退出全屏后再加回来
			// Tells the WebView that its custom view is gone. mCallback is not cleared; the next
			// onShowCustomView replaces it.
			mCallback.onCustomViewHidden();
			
			getSupportActionBar().show();
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Forwards page console output to logcat under the WebConsole tag with its source and
			// line.
			Log.d("WebConsole", consoleMessage.message() + " at " + consoleMessage.sourceId() + ":" +
					consoleMessage.lineNumber());
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public View getVideoLoadingProgressView() {
			ProgressBar loadingProgressBar = new ProgressBar(PrivetixWebActivity.this);
			return loadingProgressBar;
		}

	}
}
