/*
 * Shows a web page in an activity with a custom action bar, and routes the page's navigations to
 * native screens, a download service or back into the WebView. onCreate looks up the views, builds
 * the action bar and sets up the WebView, which then loads the baseUrl extra. A WebViewClient
 * handles each requested URL: a repeat of the last one goes back, certain mp4 links open a
 * full-screen player, custom-scheme links start native screens, a login URL opens the login
 * screen, http links reload with a from=android parameter, and anything else goes to the system.
 * The loading and error overlays are used only until the first page finishes. The action-bar
 * button and the hardware back key both leave full-screen video first, then step back in history
 * or finish.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.ImageView;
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
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.view.MyActionBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LieyouActivity extends BaseSherlockActivity implements View.OnClickListener {
  private static final String TAG = "LieyouActivity";

  /**
   * Taken out of rlLieyouContainer while a full-screen custom view is shown, and put back when it
   * is hidden.
   */
  private WebView mWebView;
  /**
   * Last URL routed by shouldOverrideUrlLoading; an identical next request is treated as a repeat
   * and answered with goBack.
   */
  String mCurrentUrl = null;
  private RelativeLayout rlLieyouContainer;
  private RelativeLayout rlNetworkLoading;
  private ImageView loadingImage;
  private RelativeLayout rlNetworkLoadError;

  /** 进入该页面时的url */
  private String baseUrl = "";
  /** 是否已经成功加载了该页面一次 */
  private boolean isLoadedHomePage;
  private Button btnRetry;
  /**
   * Set together with mView in onShowCustomView and invoked in onHideCustomView to tell the
   * WebView the view is gone.
   */
  private WebChromeClient.CustomViewCallback mCallback = null;
  /**
   * Non-null exactly while a full-screen custom view stands in for the WebView; both back handlers
   * check it before touching history.
   */
  private View mView = null;
  private LieyouWebChromeClient mWebChromeClient;
  private RelativeLayout rlNoticeBoard;
  private ImageButton ibtnNoticeBoardCancle;
  /**
   * Every URL passed to shouldOverrideUrlLoading is appended, repeats included.
   */
  private ArrayList<String> loadHistoryUrls = new ArrayList<String>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hasFragment = false;
    mPageName = "LieyouActivity";
    setContentView(R.layout.activity_lieyou);
    // Read before initActionBar, which needs it; a missing extra leaves it null and the default
    // title is used.
    title = getIntent().getStringExtra("title");
    Log.e(TAG, "title == " + title);
    // initView must come first because initWebView uses mWebView and the overlays, and ends by
    // loading baseUrl.
    initView();
    initActionBar();
    initWebView();
    if (savedInstanceState != null) {
      mWebView.restoreState(savedInstanceState); // 放在 WebChromeClient 和 WebViewClient 设置之后调用
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the WebView's back/forward history so onCreate can restore it after recreation.
    mWebView.saveState(outState);
  }

  MyActionBarView customView = null;
  /**
   * Becomes true once one particular page finishes loading; from then on both back paths finish
   * the activity without going through history.
   */
  boolean exitOnBack = false;

  private void initActionBar() {
    customView = new MyActionBarView(this);
    customView.setIbtnbackClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Same order as onKeyDown except the appid check: exitOnBack, then full-screen video, then
        // history, then finish.
        if (exitOnBack) {
          finish();
        } else if (mView != null) { // 先退出全屏视频
          mWebChromeClient.onHideCustomView();
        } else if (mWebView.canGoBack()) {
          webViewGoback();
        } else {
          finish();
        }
      }
    });
    if (title == null) {
      customView.setTitle("我的偶像");
    } else {
      customView.setTitle(title);
    }
    ActionBar actionBar = getSupportActionBar();
    // With only DISPLAY_SHOW_CUSTOM set, the standard title and home views are off and only
    // customView is shown.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setCustomView(customView);
  }

  String title = null;

  /**
   * 初始化 webview
   */
  private void initWebView() {

    Bundle bundle = getIntent().getExtras();
    // Required extra; startAuthorActivity supplies it when this activity opens another copy of
    // itself.
    baseUrl = bundle.getString("baseUrl");
    Logger.i(TAG, "baseUrl:" + baseUrl);
    mWebView.setVerticalScrollBarEnabled(false);
    mWebView.setHorizontalScrollBarEnabled(false);
    // Alpha 1 out of 255, so the background is black but almost fully transparent.
    mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

    if (Build.VERSION.SDK_INT >= 17) { // 仅在4.2及以上系统注入接口对象
      // The bridge object is registered under the name "android"; below API 17 the page gets no
      // bridge at all.
      mWebView.addJavascriptInterface(new JavascriptInterfaceObj(this), "android");
    }
    WebSettings webSettings = mWebView.getSettings();
    // 启用JS脚本
    webSettings.setJavaScriptEnabled(true);
    // Lets page scripts open windows without a user gesture.
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setDomStorageEnabled(true); // 设置适应Html5
    // 设置排版
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    // 设置启用网页插件
    webSettings.setPluginsEnabled(true);
    webSettings.setPluginState(WebSettings.PluginState.ON);
    // 设置 <meta> 标签作用
    webSettings.setLoadWithOverviewMode(true);
    // Together with overview mode, the page is laid out by its viewport meta tag and zoomed out to
    // fit the screen width.
    webSettings.setUseWideViewPort(true);
    mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

    // Gives the WebView focus on each down or up touch so it can take key input; returning false
    // leaves the touch for the WebView's own handling.
    mWebView.setOnTouchListener(new View.OnTouchListener() {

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
        // Hides both the spinner and the WebView; only the retry button brings the page back.
        showNetWorkErrorHint();
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.i(TAG, "onPageStarted:" + url);
        // The spinner covers only the first load; later navigations happen in the visible WebView.
        if (!isLoadedHomePage) {
          showNetWorkLoading(true);
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.i(TAG, "onPageFinished:" + url);
        // If an error overlay is visible at finish, isLoadedHomePage stays false, so a retry shows
        // the spinner again.
        if (!isLoadedHomePage && rlNetworkLoadError.getVisibility() != View.VISIBLE) {
          isLoadedHomePage = true;
          showNetWorkLoading(false);
        } else {
          url.contains("pageType=video");
        }
        // For this one page, a script tag is injected whose src ends in the current time in
        // milliseconds, so each load fetches it fresh, and reset_style runs once it loads.
        if ("http://cf.qq.com/web201105/gameinfo.shtml".equals(url)) {
          view.loadUrl("javascript:var newscript = document.createElement(\"script\");"
              + "newscript.src=\"http://www.app.example/app/www/templates/zt/2014/sgzs-1/js/b.js?" + System.currentTimeMillis() + "\";"
              + "newscript.onload=function(){reset_style();};document.body.appendChild(newscript);");
          exitOnBack = true;
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.i(TAG, "shouldOverrideUrlLoading:" + url);
        // Logged before any routing, so repeats and custom-scheme links are recorded too.
        loadHistoryUrls.add(url);
        // Example: a tap requests A, so mCurrentUrl becomes A; if A is requested again before
        // onResume or webViewGoback clears it, the WebView goes back instead of loading A.
        if (mCurrentUrl != null && url != null && url.equals(mCurrentUrl)) {
          mWebView.goBack();
          return true;
        }
        mCurrentUrl = url;
        // Video files on that host open in the native full-screen player and are never loaded in
        // the page.
        if (url.contains(".qqvideo.tc.qq.com/") && url.contains(".mp4")) {
          playZhanwaiInFullScreen(url);
          return true;
        } else if (url.startsWith("privetix-vw")) {
          if (url.startsWith("privetix-vw://home/")) { // 跳转到主播主页
            String str = url.substring(url.lastIndexOf("/") + 1);
            startAuthorActivity(LieyouActivity.this, URLDecoder.decode(str));
          } else if (url.startsWith("privetix-vw://video/")) { // 跳转到视频播放画面
            String str = url.substring(url.lastIndexOf("/") + 1);
            startVideoDetailActivity(str);
          } else if (url.startsWith("privetix-vw://zone/") || url.startsWith("privetix-vw://game/")) { // 跳转到频道页面
            String str = url.substring(url.lastIndexOf("/") + 1);
            goToChannel(LieyouActivity.this, URLDecoder.decode(str));
          } else if (url.startsWith("privetix-vw://download/")) {
            String str = url.substring(url.lastIndexOf("/") + 1);
            Log.e(TAG, "str == " + str);
            downloadFile(URLDecoder.decode(str));
          }
        }
        // 登录页
        else if (url.startsWith("http://m.app.example/mobile/login.php")) {
          Intent int1 = new Intent(LieyouActivity.this, LoginActivity.class);
          startActivity(int1);
        }else if(url.toLowerCase().startsWith("http")||url.toLowerCase().startsWith("https")){
          String mUrl = null;
          if(url.indexOf("?")==-1){
            mUrl = url+"?from=android";
          }else {
            mUrl = url+"&from=android";
          }
          view.loadUrl(mUrl);
        }
        else {
          // Any other scheme goes to the system through a VIEW intent; if nothing can handle it,
          // the exception is caught and printed.
          try {
            Uri uri = Uri.parse(url);
            Intent localIntent = new Intent("android.intent.action.VIEW", uri);
            startActivity(localIntent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Every branch returns true, so the WebView never follows a link on its own; each
        // navigation is one of the loads made above.
        return true;
      }

    });
    mWebView.loadUrl(baseUrl);
  }

  protected void playZhanwaiInFullScreen(String url) {
    // The same URL fills both video extras, the intro and info file are empty, and a null title
    // becomes "".
    Intent intent = new Intent(LieyouActivity.this, FullScreenVideoPlayActivity.class);
    intent.putExtra("flv", url);// 播放视频地址
    intent.putExtra("flv_privetix", url);// 播放视频地址
    intent.putExtra("title", title == null ? "" : title);// 视频标题
    intent.putExtra("videoIntroduction", "");// 播放视频介绍
    intent.putExtra("infoFile", "");// 播放视频xml地址
    intent.putExtra("isZhanwaiVideo", true);
    startActivity(intent);

  }

  /**
   * handle the download file: parses the json description and starts the download service.
   * 
   * @param str
   */
  protected void downloadFile(String str) {    
    Logger.i(TAG, "downloadFile str == " + str);
    try {
      // Quote entities are turned back into quotes before parsing; link and fileName use
      // optString, so a missing key gives "" instead of an error.
      str = str.replaceAll("&quot;", "\"");
      JSONObject obj = new JSONObject(str);
      String url = obj.optString("link");
      // getName keeps only the last path part, e.g. "a/b/x.apk" gives "x.apk"; an empty, "." or
      // ".." result is swapped for a random UUID plus ".apk".
      String fileName = new File(obj.optString("fileName")).getName();
      if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
        fileName = UUID.randomUUID() + ".apk";
      }
      Logger.i(TAG, "fileName == " + fileName);
      Logger.i(TAG, "url == " + url);
        Intent it = new Intent(LieyouActivity.this, DownloadFileService.class);
        it.putExtra("fileName", fileName);
        it.putExtra("fileUrl", getRightUrl(url));
        // The file goes into the Download folder at the root of external storage.
        it.putExtra(
            "filePath",
            Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Download");
        startService(it);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * URL-encodes the file name part of the url and gives it the ".apk" extension.
   * @param url
   * @return
   */
  String getRightUrl(String url){
    // With no "/" or no "." after the last "/", the URL is returned unchanged.
    if (url.lastIndexOf("/") < 0 || url.lastIndexOf(".") <= url.lastIndexOf("/")) {
      return url;
    }
    String originName = url.substring(url.lastIndexOf("/")+1,url.lastIndexOf("."));
    String encodeName = null;
    try {
      encodeName = URLEncoder.encode(originName,"utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return url;
    }
    String subUrl = url.substring(0,url.lastIndexOf("/"));
    String res = subUrl + "/" + encodeName + ".apk";
    return res;
  }

  /*
   * 接口对象 多看url及id，知道哪个地方发生了点击事件
   */
  public class JavascriptInterfaceObj {
    /**
     * Context used for version lookup and analytics events.
     */
    private Context mContext;

    public JavascriptInterfaceObj(Context c) {
      mContext = c;
    }

    /**
     * 获取版本号
     * 
     * @return
     */
    public String getVersionName() {
      return DeviceManager.getVersionName(mContext);
    }

    public void clickEvent(int id) {
      // Only id 3 records an analytics event; other ids are ignored.
      switch (id) {
        case 3: // 添加我的偶像
          MobclickAgent.onEvent(mContext, "add_idol_btn_click_count");
          break;
        default:
          break;
      }
    }
  }

  /**
   * 进入频道页面
   * 
   * @param context
   * @param str
   */
  protected void goToChannel(Context context, String str) {
    try {
      // gid and gname use optString, so missing keys pass "" to ChannelActivity; only malformed
      // JSON stops the launch.
      JSONObject object = new JSONObject(str);
      String gameId = object.optString("gid");
      String gname = object.optString("gname");
      Intent int1 = new Intent(context, ChannelActivity.class);
      int1.putExtra("gameId", gameId);
      int1.putExtra("title", gname);
      startActivity(int1);
    } catch (JSONException e) {
      e.printStackTrace();

    }
  }

  /**
   * 打开视频详情页面
   * 
   * @param str
   */
  private void startVideoDetailActivity(String str) {
    String cardId = str;
    // The card id is placed straight into the request URL.
    String url = "http://www.app.example/api/mobileApp_action-getCardById_key-YOUR_API_KEY_cid-" + cardId + ".html";
    Logger.i(TAG, url);
    showLoadingVideoInfo(true);

    AsyncNetClient.get(url, null, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, String content) {
        super.onSuccess(statusCode, headers, content);
        if (content != null && !"".equals(content)) {
          try {
            // The body must be a JSON array; only its first element becomes the VideoInfo, and an
            // empty array or body opens nothing.
            JSONArray array = new JSONArray(content);
            JSONObject jsonObj = null;
            if (array.length() > 0) {
              jsonObj = array.getJSONObject(0);
              VideoInfo videoInfo = new VideoInfo(jsonObj);
              Intent intent;
              // 4.0以上系统使用这个页面
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                intent = new Intent(LieyouActivity.this, VideoDetailActivity.class);
              } else { // 4.0以下使用这个页面
                intent = new Intent(LieyouActivity.this, VideoDetailActivity2.class);
              }

              intent.putExtra("VideoInfo", videoInfo);
              startActivity(intent);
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
        Toast.makeText(LieyouActivity.this, R.string.annual_reward_activity_request_video_info_fail,
            Toast.LENGTH_SHORT).show();
      }

    });
  }

  private void showLoadingVideoInfo(final boolean toShow) {

  }

  /**
   * 打开主播作品页面
   * 
   * @param context
   * @param str
   */
  private void startAuthorActivity(Context context, String str) {

    try {
      JSONObject object = new JSONObject(str);
      // getString throws JSONException when "bid" is missing, so no screen opens.
      String bid = object.getString("bid");
      String baseUrl = "http://m.app.example/mobile/home_action-card_bid-" + bid + ".html?from=android&privetixMobile=1";
      // Opens a new instance of this activity on the author page; it gets no title extra, so the
      // default title shows.
      Intent int1 = new Intent(context, LieyouActivity.class);
      int1.putExtra("baseUrl", baseUrl);
      startActivity(int1);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  private void showNetWorkErrorHint() {
    // Spinner and WebView are both hidden so the error overlay is all that shows.
    rlNetworkLoading.setVisibility(View.GONE);
    mWebView.setVisibility(View.GONE);
    rlNetworkLoadError.setVisibility(View.VISIBLE);
  }

  private void showNetWorkLoading(boolean isLoading) {
    // Exactly one of spinner and WebView is visible and the error overlay is always hidden; the
    // same flag goes to CommonUtils for the spinner image.
    if (isLoading) {
      rlNetworkLoading.setVisibility(View.VISIBLE);
      mWebView.setVisibility(View.GONE);
      rlNetworkLoadError.setVisibility(View.GONE);
    } else {
      rlNetworkLoading.setVisibility(View.GONE);
      mWebView.setVisibility(View.VISIBLE);
      rlNetworkLoadError.setVisibility(View.GONE);
    }
    CommonUtils.showLoadingImage(loadingImage, isLoading);
  }

  private void initView() {
    mWebView = (WebView) findViewById(R.id.wv_lieyou);
    rlLieyouContainer = (RelativeLayout) findViewById(R.id.rl_lieyou_container);
    rlNetworkLoading = (RelativeLayout) findViewById(R.id.network_loading);
    // The spinner image and the retry button are looked up inside their overlays, not the whole
    // layout.
    loadingImage = (ImageView) rlNetworkLoading.findViewById(R.id.loading_image);
    rlNetworkLoadError = (RelativeLayout) findViewById(R.id.network_load_error);
    rlNoticeBoard = (RelativeLayout) findViewById(R.id.rl_notice_board);
    ibtnNoticeBoardCancle = (ImageButton) findViewById(R.id.ibtn_notice_board_cancle);
    btnRetry = (Button) rlNetworkLoadError.findViewById(R.id.btn_retry);

    ibtnNoticeBoardCancle.setOnClickListener(this);
    btnRetry.setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.i(TAG, "onResume");
    // Restarts JavaScript timers, then calls WebView.onResume by reflection.
    mWebView.resumeTimers();
    callHiddenWebViewMethod("onResume");
    mWebView.requestFocus();
    mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    // Back from a screen that a link opened: the same link opens it again.
    mCurrentUrl = null;
  }

  @Override
  protected void onPause() {
    super.onPause();
    Logger.i(TAG, "onPause");
    // Calls WebView.onPause by reflection.
    callHiddenWebViewMethod("onPause");
  }

  @Override
  protected void onStop() {
    super.onStop();
    Logger.i(TAG, "onStop");
    pausePlay();
  }

  private void pausePlay() {
    // Calls the page's own videoPause function; if the page has none, only a script error results.
    this.mWebView.loadUrl("javascript:videoPause()");
  }

  @Override
  protected void onDestroy() {
    AsyncNetClient.cancel(this, true);
    super.onDestroy();
    Logger.i(TAG, "onDestroy");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Checks run in a fixed order: exitOnBack, then full-screen video, then history, then finish.
    if (exitOnBack && keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
      return true;
    }
    if ((keyCode == KeyEvent.KEYCODE_BACK) && mView != null) {
      mWebChromeClient.onHideCustomView();

      return true;
    }

    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
      // With this appid, back finishes the activity even when the WebView has history.
      if ("24".equals(PrivetixApplication.appid))
        finish();
      else
        webViewGoback();
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      this.finish();
      return true;
    }

    // Keys other than back get the default handling.
    return super.onKeyDown(keyCode, event);
  }

  /**
   * <p>
   * 支持网络视频的WebChromeClient
   * </p>
   * 
   * @Title: LieyouWebChromeClient
   */
  private class LieyouWebChromeClient extends WebChromeClient {

    /**
     * Only one custom view at a time: a second request is dismissed at once through its own
     * callback. The full-screen view takes the WebView's place in the container and the action bar
     * is hidden, and onHideCustomView undoes both.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

      Logger.i(TAG, "onShowCustomView");
      if (mView != null) {
        callback.onCustomViewHidden();
        return;
      }

      view.setBackgroundColor(Color.BLACK);
      view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT));
      rlLieyouContainer.removeView(mWebView);
      rlLieyouContainer.addView(view);

      mView = view;
      mCallback = callback;
      getSupportActionBar().hide();
    }

    @Override
    public void onHideCustomView() {
      Logger.i(TAG, "onHideCustomView");
      // Calls made while no custom view is shown do nothing.
      if (mView == null) {
        return;
      }
      rlLieyouContainer.removeView(mView);
      mView = null;
      // addView without an index puts the WebView back as the container's last child.
      rlLieyouContainer.addView(mWebView);
      mCallback.onCustomViewHidden();
      getSupportActionBar().show();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      // Forwards page console output to logcat under the tag "ZR" with its source and line.
      Log.d("ZR", consoleMessage.message() + " at " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
      return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public View getVideoLoadingProgressView() {
      // A plain spinner is shown while a video is buffering.
      ProgressBar progressView = new ProgressBar(LieyouActivity.this);
      return progressView;
    }
  }

  /**
   * Shared by the action-bar button and the back key.
   */
  void webViewGoback() {
    mWebView.goBack();
    // The link that was left may be tapped again, so it no longer counts as a repeat.
    mCurrentUrl = null;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ibtn_notice_board_cancle:
        rlNoticeBoard.setVisibility(View.GONE);
        break;
      case R.id.btn_retry:
        // Resetting the flag makes onPageStarted show the spinner again for the reload of baseUrl.
        isLoadedHomePage = false;
        mWebView.loadUrl(baseUrl);
        break;

      default:
        break;
    }
  }

  /**
   * Looks up a public no-argument WebView method by name and invokes it; a missing method or a
   * failure inside it is only logged, and nothing runs while mWebView is null.
   */
  private void callHiddenWebViewMethod(String name) {
    if (mWebView != null) {
      try {
        Method method = WebView.class.getMethod(name);
        method.invoke(mWebView);
      } catch (NoSuchMethodException e) {
        Log.i("No such method: " + name, e.toString());
      } catch (IllegalAccessException e) {
        Log.i("Illegal Access: " + name, e.toString());
      } catch (InvocationTargetException e) {
        Log.d("Invocation Target Exception: " + name, e.toString());
      }
    }
  }
}
