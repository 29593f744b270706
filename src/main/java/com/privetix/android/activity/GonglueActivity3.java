/*
 * Shows the page named by the ChoutiInfo Intent extra in a pull-to-refresh WebView, switching
 * between a loading view, an error view and the page as the WebViewClient reports progress. The
 * client handles every navigation itself. Login pages start LoginActivity and set hasGoneToLogin,
 * so onResume reloads the page on return. Custom-scheme QQ login links go to qqLogin, which syncs
 * cookies and finishes with result 102 on success. URLs whose last path segment passes
 * CommonUtils.isNumerber are fetched on a background thread through httpGet, passed to mHandler
 * and opened in a video detail activity.
 */
package com.privetix.android.activity;

import android.annotation.SuppressLint;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.Logger;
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

public class GonglueActivity3 extends BaseSherlockActivity {
    String TAG = "GonglueActivity3";

    /**
     * Prefix of the links that return a QQ login result; URLs starting with it are never loaded,
     * only parsed by qqLogin.
     */
    private static final String QQLOGIN = "privetix-vw://qqlogin/";
    /**
     * Loaded unchanged when the ChoutiInfo has no url; a supplied url gets a query suffix instead.
     */
    private String defaultUrl = "http://m.privetix.com";
    /**
     * Read from the "choutiInfo" extra first thing in onCreate; its name and url are dereferenced
     * without null checks, so the extra must be present.
     */
    ChoutiInfo mChoutiInfo;

    public RelativeLayout rlNetworkLoading;
    public RelativeLayout rlNetworkLoadError;
    public Button btnRetry;
    /**
     * Set only by pull-to-refresh; the next onPageFinished or onReceivedError clears it and shows
     * a success or failure toast.
     */
    boolean isReload = false;


    /**
     * Stays false until a page finishes while the error view is hidden; while false, every page
     * start shows the full-screen loading view.
     */
    private boolean isLoadedHomePage = false;

    PullToRefreshWebView mPullToRefreshWebView = null;
    WebView mWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before mPageName, initView and initActionBar, which all read mChoutiInfo.
        getDataFromIntent();
        hasFragment = false;
        mPageName = mChoutiInfo.name;
        View view = View.inflate(this, R.layout.activity_normal_web, null);
        // initView also calls startLoad, so loading begins before the view is attached and the
        // action bar is set up.
        initView(view);
        addContentView(view);
        initActionBar();

    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onResume() {
        super.onResume();

        // Reloads once after returning from LoginActivity, which a login URL opened in
        // shouldOverrideUrlLoading.
        if (hasGoneToLogin) {

            hasGoneToLogin = false;
            mWebView.reload();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause");
    }

    private void getDataFromIntent() {
        Intent it = getIntent();
        mChoutiInfo = it.getParcelableExtra("choutiInfo");

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View view) {

        rlNetworkLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
        rlNetworkLoadError = (RelativeLayout) view.findViewById(R.id.network_load_error);
        btnRetry = (Button) rlNetworkLoadError.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag makes onPageStarted show the loading view again for the
                // retried load.
                isLoadedHomePage = false;
                mWebView.reload();
            }
        });

        mPullToRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.ptr_webview_base);
        mWebView = mPullToRefreshWebView.getRefreshableView();// webview

        mPullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                isReload = true;
                mWebView.reload();
            }
        });

        initWebView();
        startLoad();
    }

    private void startLoad() {
        currentUrl = mChoutiInfo.url;
        if (currentUrl == null) {
            currentUrl = defaultUrl;
        } else {
            currentUrl = currentUrl + "?from=android";
        }
        mWebView.loadUrl(currentUrl);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // 加载各种设置
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // An alpha of 1 out of 255 gives a black background that is almost fully transparent.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 用于设置webview推荐使用的窗口
        webSettings.setPluginState(WebSettings.PluginState.ON);// 加载插件
        webSettings.setCacheMode(2);// 不使用缓存
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        webSettings.setBuiltInZoomControls(true);


        // Returning false leaves the touch to the WebView's own handling after focus is requested.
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
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // onPageFinished checks this view's visibility, so a failed load keeps the error
                // view up until retry starts a new load.
                showNetWorkErrorHint();
                if (isReload) {
                    isReload = false;
                    Toast.makeText(GonglueActivity3.this, "刷新失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (!isLoadedHomePage) {
                    showNetWorkLoading(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the first successful load swaps the loading view for the page; later
                // navigations leave visibility alone.
                if (!isLoadedHomePage && rlNetworkLoadError.getVisibility() != View.VISIBLE) {
                    isLoadedHomePage = true;
                    showNetWorkLoading(false);
                }
                // Runs after every page so the title tracks whether there is WebView history to go
                // back to.
                setTitle();

                if (isReload) {
                    isReload = false;
                    Toast.makeText(GonglueActivity3.this, "刷新成功", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // This one exact URL is loaded in place before the login and numeric-id rules
                // below are checked.
                if ("http://cf.17173.com/".equals(url)) {
                    url = "http://cf.17173.com/";
                    view.loadUrl(url);
                    return true;
                }

                Log.e(TAG, "url == " + url);

                // 登录
                if (url.startsWith("http://m.privetix.com/mobile/login")) {
                    startActivity(new Intent(GonglueActivity3.this,
                            LoginActivity.class));
                    hasGoneToLogin = true;
                    return true;
                }

                // QQ登录
                else if (url.startsWith(QQLOGIN)) {
                    // On success qqLogin has already set the result and finished this activity.
                    boolean flag = qqLogin(url);
                    if (flag) {
                        return true;
                    } else {
                        // The WebView cannot load the custom scheme, so it stays on its page.
                        currentUrl = url;
                        return true;
                    }
                }


                // 跳到视频详情
                else {

                    // Takes the text after the last '/'. For example, ".../video/12345" gives
                    // "12345"; if that counts as a number, the detail screen opens instead of the
                    // page.
                    String tmp = url.substring(url.lastIndexOf("/") + 1);
                    if (CommonUtils.isNumerber(tmp)) {
                        gotoVideoDetailActivity(url);
                    } else {
                        view.loadUrl(url);
                    }
                    // Every branch returns true, so each navigation is decided here rather than
                    // left to the WebView.
                    return true;
                }


            }
        });

    }

    /**
     * Appends the URL's last path segment and ".html" to the API prefix. The blocking request runs
     * on a new thread, and its result is sent to mHandler as message 100 after 100 ms.
     */
    protected void gotoVideoDetailActivity(String url) {

        final String infoUrl = "http://www.privetix.com/api/privetixApp_action-getCardById_cid-"
                + url.substring(url.lastIndexOf("/") + 1) + ".html";
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(100, httpGet(infoUrl)), 100);
            }
        }).start();

    }

    /**
     * Created on the main thread, so handleMessage runs there and can start activities. msg.what
     * is not checked: every message is treated as an httpGet result string.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A failed request ("null") or an unparsable reply opens nothing.
            VideoInfo info = getViedeoInfo((String) msg.obj);
            if (info == null) {
                return;
            }
            Intent intent = new Intent();
            // API 14 and above open VideoDetailActivity, and older versions open
            // VideoDetailActivity2; both get the parsed info under the "VideoInfo" key.
            if (Build.VERSION.SDK_INT >= 14) {
                intent.setClass(GonglueActivity3.this, VideoDetailActivity.class);
                intent.putExtra("VideoInfo", info);
            } else {
                intent.setClass(GonglueActivity3.this, VideoDetailActivity2.class);
                intent.putExtra("VideoInfo", info);
            }

            startActivity(intent);
        }
    };

    /**
     * Builds the VideoInfo from the first object of a JSON array reply. A null input or an empty
     * array yields an empty VideoInfo, and text that is not a JSON array yields null.
     */
    protected VideoInfo getViedeoInfo(String httpGerResultString2) {
        VideoInfo tmp = new VideoInfo();

        if (httpGerResultString2 != null) {
            JSONArray array;
            try {
                array = new JSONArray(httpGerResultString2);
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


    /**
     * Does a blocking GET and returns the UTF-8 body only for status 200. Any other status or an
     * I/O error returns the four-letter string "null", not a Java null. The client is shut down in
     * finally, so each call builds a new one.
     */
    private String httpGet(String url) {
        BasicHttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = 3000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 3000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClient httpClnt = new DefaultHttpClient(httpParameters);
        HttpGet httpGetReq = new HttpGet(url);
        HttpResponse res;
        String strResult = "null";
        try {
            res = httpClnt.execute(httpGetReq);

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


    /**
     * Holds the URL that startLoad loaded, or a QQ login URL that qqLogin rejected.
     */
    String currentUrl = null;

    /**
     * 同步Cookies到HttpClient
     */
    protected void syncCookiesToHttpClient() {
        // CookieSyncManager.getInstance throws unless createInstance has run, so this call must
        // stay ahead of the sync below.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie("privetix.com");
        Calendar calendar = Calendar.getInstance();
        // Example: called on day 100 of the year, the expiry falls on day 114; Calendar rolls into
        // the next year when needed.
        calendar.add(Calendar.DAY_OF_YEAR, 14);
        CookieSyncUtils.setCookiesToHttpClient(cookies, "privetix.com",
                calendar.getTime());
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Pages reached by navigation show the generic detail title, and the starting page shows the
     * ChoutiInfo name.
     */
    protected void setTitle() {
        if (mWebView.canGoBack()) {
            customView.setTitle(getResources().getString(R.string.detail));
        } else {
            customView.setTitle(mChoutiInfo.name);
        }
    }

    /**
     * true shows only the loading view, and false shows only the WebView; both hide the error
     * view.
     */
    public void showNetWorkLoading(boolean b) {
        if (b) {
            rlNetworkLoading.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            rlNetworkLoadError.setVisibility(View.GONE);
        } else {

            rlNetworkLoading.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            rlNetworkLoadError.setVisibility(View.GONE);
        }
    }

    public void showNetWorkErrorHint() {
        rlNetworkLoading.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        rlNetworkLoadError.setVisibility(View.VISIBLE);

    }

    MyActionBarView customView = null;

    private void initActionBar() {
        customView = new MyActionBarView(GonglueActivity3.this);
        // The back arrow steps back through WebView history first and closes the activity only
        // when there is none.
        customView.setIbtnbackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        customView.setTitle(mChoutiInfo.name);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customView);
    }

    /**
     * Expects the last path segment to be a URL-encoded JSON object. With code 1 it returns the
     * nickname (n), bid (b) and VIP level (wvp) to the caller with result 102, finishes, and
     * returns true. Any other code, or JSON that fails to parse, returns false.
     */
    protected boolean qqLogin(String url) {
        try {
            String s = url.substring(url.lastIndexOf("/") + 1);
            // The one-argument decode also turns '+' into a space. For example,
            // "%7B%22code%22%3A1%7D" decodes to {"code":1}.
            JSONObject obj = new JSONObject(URLDecoder.decode(s));
            int code = obj.optInt("code");
            String[] names = {"at", "t", "f", "b", "n", "wvp"};
            String[] vaules = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                vaules[i] = obj.optString(names[i]);
            }

            // optString gives "" for a missing key, so an absent wvp becomes VIP level "0".
            if (vaules[5].equals("")) vaules[5] = "0";
            if (code == 1) {
                syncCookiesToHttpClient();
                Intent data = new Intent();
                data.putExtra("nickName", vaules[4]);
                data.putExtra("bid", vaules[3]);
                data.putExtra("vipLevel", vaules[5]);
                setResult(102, data);
                finish();
                return true;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean hasGoneToLogin = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: history first, otherwise the action bar's back handling,
        // so the base class never sees it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                customView.perFormBackClick();

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
