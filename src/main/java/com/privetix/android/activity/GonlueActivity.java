/*
 * Shows the page named by the ChoutiInfo Intent extra in a WebView, with loading and error views
 * toggled by a WebViewClient and a retry button that reloads the base URL. The client loads every
 * link into the same WebView, except QQ login links on a custom scheme. For those it parses the
 * URL-encoded JSON payload; code 1 syncs cookies and finishes with result 102, carrying the
 * nickname, bid and VIP level. The WebView state is saved and restored across recreation, and the
 * back key walks WebView history before closing.
 */
package com.privetix.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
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

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CookieSyncUtils;
import com.privetix.android.view.MyActionBarView;

import java.net.URLDecoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only to serve the retry button bound in bindListeners.
 */
public class GonlueActivity extends BaseSherlockActivity implements View.OnClickListener {
    private static final String LOG_TAG = "GonlueActivity";

    private WebView mWebView;
    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;
    private Button btnRetry;

    private static final String QQLOGIN = "privetix-vw://qqlogin/";
    /**
     * Set once in initWebView; retry reloads this URL, not the URL that failed.
     */
    private String baseUrl;
    private String homeUrl = "http://m.privetix.com";
    /**
     * While false, each page start shows the full-screen loading view; the first page finishing
     * with no error view showing sets it.
     */
    private boolean isLoadedHomePage;
    ChoutiInfo mChoutiInfo;

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before the Intent is read; initWebView needs both, so it runs after
        // them.
        RelativeLayout view = (RelativeLayout) View.inflate(this, R.layout.activity_gonglue, null);
        initView(view);
        addContentView(view);
        Intent it = getIntent();
        // Must be present: initActionBar, initWebView and mPageName all read it without null
        // checks.
        mChoutiInfo = it.getParcelableExtra("choutiInfo");
        bindListeners();
        initActionBar();
        initWebView();
        // Runs after initWebView has already called loadUrl(baseUrl).
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        }
        hasFragment = false;
        mPageName = mChoutiInfo.name;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView state into the same Bundle that onCreate later passes to restoreState.
        mWebView.saveState(outState);
    }

    private void initWebView() {

        if (mChoutiInfo.url == null) {
            baseUrl = homeUrl;
        } else {
            baseUrl = mChoutiInfo.url;
        }
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // An alpha of 1 out of 255 gives an almost fully transparent black background.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 用于设置webview推荐使用的窗口
        webSettings.setPluginState(WebSettings.PluginState.ON);// 加载插件
        webSettings.setCacheMode(2);// 不使用缓存
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        // Returning false leaves the touch to the WebView after focus is requested.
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
                Logger.i(LOG_TAG, "onReceivedError(" + view + ", " + errorCode + ", " + description + ", " + failingUrl);
                // The error view stays up until retry, because onPageFinished skips the swap while
                // it is visible.
                showNetWorkErrorHint();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.i(LOG_TAG, "onPageStarted:" + url);
                if (!isLoadedHomePage) {
                    showNetWorkLoading(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.i(LOG_TAG, "onPageFinished:" + url);
                // Only the first successful load swaps the loading view for the page.
                if (!isLoadedHomePage && errorLayout.getVisibility() != View.VISIBLE) {
                    isLoadedHomePage = true;
                    showNetWorkLoading(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i(LOG_TAG, "shouldOverrideUrlLoading:" + url);
                // QQ login links are never loaded. For example, a payload that decodes to
                // {"code":1,"n":"x","b":"7"} returns nickName "x", bid "7" and vipLevel "0" with
                // result 102.
                if (url.startsWith(QQLOGIN)) {
                    try {

                        Logger.i(LOG_TAG, url);
                        String s = url.substring(url.lastIndexOf("/") + 1);
                        JSONObject obj = new JSONObject(URLDecoder.decode(s));
                        int code = obj.optInt("code");
                        String[] names = {"at", "t", "f", "b", "n", "wvp"};
                        String[] vaules = new String[names.length];
                        for (int i = 0; i < names.length; i++) {
                            vaules[i] = obj.optString(names[i]);
                        }

                        // optString gives "" for a missing key, so an absent wvp becomes "0".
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
                    // A failed login or bad JSON also returns true, so the WebView stays on its
                    // current page.
                    return true;
                } else {
                    // Every other URL is loaded explicitly into this WebView and the navigation is
                    // consumed.
                    view.loadUrl(url);
                }
                return true;
            }


        });
        mWebView.loadUrl(baseUrl);
    }

    /**
     * 同步Cookies到HttpClient
     */
    protected void syncCookiesToHttpClient() {
        // getInstance below throws unless createInstance has run first.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie("privetix.com");
        Calendar calendar = Calendar.getInstance();
        // Example: on day 100 of the year the cookie expiry becomes day 114; Calendar rolls the
        // year over when needed.
        calendar.add(Calendar.DAY_OF_YEAR, 14);
        CookieSyncUtils.setCookiesToHttpClient(cookies, "privetix.com",
                calendar.getTime());
        CookieSyncManager.getInstance().sync();
    }

    private void showNetWorkErrorHint() {
        loadingLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

    }

    /**
     * true shows only the loading view, and false shows only the WebView; both hide the error
     * view.
     */
    private void showNetWorkLoading(boolean b) {
        if (b) {
            loadingLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }

    }

    private void initActionBar() {
        MyActionBarView customView = new MyActionBarView(GonlueActivity.this);
        customView.setTitle(mChoutiInfo.name);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customView);

    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(RelativeLayout view) {
        mWebView = (WebView) view.findViewById(R.id.mWebView);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.network_loading);
        errorLayout = (RelativeLayout) view.findViewById(R.id.network_load_error);
        btnRetry = (Button) errorLayout.findViewById(R.id.btn_retry);

    }

    private void bindListeners() {
        btnRetry.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(LOG_TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(LOG_TAG, "onPause");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and finishes the activity only when there is none,
        // consuming the key either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retry:
                // Clearing the flag makes onPageStarted show the loading view for the retried
                // load.
                isLoadedHomePage = false;
                mWebView.loadUrl(baseUrl);
                break;
            default:
                break;
        }
    }
}
