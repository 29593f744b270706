/*
 * Hosts a pull-to-refresh WebView that opens the URL from the intent, or a default home page, and
 * keeps every navigation inside the same view. A WebViewClient switches between a loading panel,
 * an error panel and the page, using isLoadedHomePage and isReload to decide when the loading
 * panel shows and which refresh toast appears. Links with the QQLOGIN prefix carry URL-encoded
 * JSON; a code of 1 copies the WebView cookies to the HTTP client, marks the app as logged in and
 * returns result 102. Login-page links open LoginActivity, and onResume reloads once the user
 * comes back. Back, from the bar or the key, steps through page history before closing.
 */
package com.privetix.android.activity;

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
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.tools.CookieSyncUtils;
import com.privetix.android.view.MyActionBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalWebActivity extends BaseSherlockActivity  {
    String title = null;
    String firstUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasFragment = false;
        mPageName = "NormalWebActivity";
        // Extras are read first because initView loads firstUrl and initActionBar shows title.
        getDataFromIntent();
        View view = View.inflate(this, R.layout.activity_normal_web, null);
        initView(view);
        addContentView(view);
        initActionBar();
  
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads only on the first resume after LoginActivity was opened. Clearing the flag keeps
        // other resumes from reloading.
        if (hasGoneToLogin) {
            hasGoneToLogin = false;
            mWebView.reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    
    private void getDataFromIntent() {
        Intent it = getIntent();
        title = it.getStringExtra("title");
        firstUrl = it.getStringExtra("firstUrl");
    }

    public RelativeLayout rlNetworkLoading, rlNetworkLoadError;
    public Button btnRetry;
    /**
     * True only while a pull-to-refresh reload is in flight. It selects the success or failure
     * toast and is cleared by whichever callback shows one.
     */
    boolean isReload = false;

    /**
     * False until a page finishes with no error panel showing. While it is false, every page start
     * shows the loading panel, and retry sets it false again so the panel returns.
     */
    private boolean isLoadedHomePage = false;

    PullToRefreshWebView mPullToRefreshWebView = null;
    WebView mWebView = null;

    private void initView(View view) {

        rlNetworkLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
        rlNetworkLoadError = (RelativeLayout) view.findViewById(R.id.network_load_error);
        btnRetry = (Button) rlNetworkLoadError.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLoadedHomePage = false;
                mWebView.reload();
            }
        });
        
        mPullToRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.ptr_webview_base);
        mWebView = mPullToRefreshWebView.getRefreshableView();

        mPullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                NormalWebActivity.this.isReload = true;
                mWebView.reload();
           }
        });
        
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Alpha 1 of 255: a nearly transparent background.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        WebSettings webSettings = mWebView.getSettings();
        // 如果访问的页面中有Javascript，则webview必须设置支持Javascript。
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // LOAD_NO_CACHE makes every load, including refreshes, go to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Gives the WebView focus on touch down and up. Returning false leaves the event to the
        // WebView's own handling.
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

        // webview(my webview) load new url
        mWebView.setWebViewClient(new WebViewClient() {

 
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the page and shows the error panel. Clearing isReload here also keeps the
                // later onPageFinished from showing the success toast.
                showNetWorkErrorHint(view);
                if(isReload){
                    isReload = false;
                    Toast.makeText(NormalWebActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();;
                }
            }
            
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if(!isLoadedHomePage){
                    showNetWorkLoading(true);
                }

            };

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The error-panel check stops a failed load from counting as loaded, so the next
                // start (retry or refresh) shows the loading panel again.
                if(!isLoadedHomePage && rlNetworkLoadError.getVisibility() != View.VISIBLE){
                    isLoadedHomePage = true;
                    showNetWorkLoading(false);
                }

                // The bar shows the page's own title; setBarTitle substitutes a fixed string when
                // it is null.
                String mTitle = mWebView.getTitle();
				setBarTitle(mTitle);
				
				if(isReload){
				    isReload = false;
				    Toast.makeText(NormalWebActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
                }
            };

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if ("http://cf.17173.com/".equals(url)) {
                    url = "http://cf.17173.com/";
                    view.loadUrl(url);
                    return true;
                } else if (url.startsWith(QQLOGIN)) {
                    try {
                        // Takes the text after the last slash, URL-decodes it and parses it as
                        // JSON. For example, a tail of %7B%22code%22%3A1%7D becomes {"code":1}. A
                        // malformed tail throws JSONException, which is caught below.
                        String origJson = url.substring(url.lastIndexOf("/") + 1);
                        JSONObject obj = new JSONObject(URLDecoder.decode(origJson));
                        // The values follow the index order of names: index 4 ("n") becomes
                        // nickName, 3 ("b") bid and 5 ("wvp") vipLevel. optString yields "" for a
                        // missing key.
                        final String[] names = { "at", "t", "f", "b", "n", "wvp" };
                        int code = obj.optInt("code");
                        String[] vaules = new String[names.length];
                        for (int i = 0; i < names.length; i++) {
                            vaules[i] = obj.optString(names[i]);
                        }
                        // qq login
                        if (vaules[5].equals("")) {
                            vaules[5] = "0";
                        }
                        // optInt gives 0 for a missing "code", so only an explicit 1 completes the
                        // login. Any other value falls through to the checks below.
                        if (code == 1) {
                            // Cookies are copied before the login flag is set, so the HTTP client
                            // already holds the session when the app is marked logged in.
                            syncCookiesToHttpClient();
                            PrivetixApplication.setLogined(true);

                            PrivetixApplication.isQQLogin = true;
                            Intent data = new Intent();
                            data.putExtra("nickName", vaules[4]);
                            data.putExtra("bid", vaules[3]);
                            data.putExtra("vipLevel", vaules[5]);
    						// Result code 102 hands nickName, bid and vipLevel back to the
    						// activity that started this one.
    						setResult(102,
                                    data);
                            finish();
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (url.startsWith("http://m.app.example/mobile/login")) {
                        startActivity(new Intent(NormalWebActivity.this, LoginActivity.class));
                        hasGoneToLogin = true;
                        return true;
                    } else {

                        // A QQLOGIN link that does not complete the login is still consumed, so
                        // the WebView never tries to load the custom scheme.
                        return true;
                    }
                }

                else if (url.startsWith("http://m.app.example/mobile/login")) {
                    startActivity(new Intent(NormalWebActivity.this, LoginActivity.class));
                    hasGoneToLogin = true;
                    return true;
                }

                else {
                    // Every other URL is loaded in this same WebView, and returning true stops the
                    // system from handling it.
                    view.loadUrl(url);
                    return true;
                }
            }
        });

        // With no firstUrl extra, the default home page is loaded.
        if (firstUrl == null) {
            mWebView.loadUrl("http://m.app.example");
        } else {
            mWebView.loadUrl(firstUrl);

        }
    }

    private static final String QQLOGIN = "privetix-vw://qqlogin/";

    
    /**
     * Reads the WebView cookie string for the domain and hands it to CookieSyncUtils with an
     * expiry 14 days from now. CookieSyncManager.createInstance must run before getInstance, which
     * is used for the final sync.
     */
    protected void syncCookiesToHttpClient() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie("app.example");

        java.util.Calendar local = java.util.Calendar.getInstance();
        local.add(java.util.Calendar.DAY_OF_YEAR, 14);
        CookieSyncUtils.setCookiesToHttpClient(cookies, "app.example", local.getTime());
        CookieSyncManager.getInstance().sync();
    }

    /**
     * A null title, for example a page without one, falls back to a fixed label.
     */
    protected void setBarTitle(String title) {
		if(title==null){
			customView.setTitle("详情");
		}else {
			customView.setTitle(title);
		}
	}


    /**
     * true shows only the loading panel and false shows only the WebView. Both hide the error
     * panel.
     */
    public void showNetWorkLoading(boolean flag){
        if(flag){   //load homepage
            rlNetworkLoading.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            rlNetworkLoadError.setVisibility(View.GONE);
        }else{
            rlNetworkLoading.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            rlNetworkLoadError.setVisibility(View.GONE);
        }

        
    }

    /**
     * The WebViewClient passes in its own view, which is the activity's mWebView.
     */
    public void showNetWorkErrorHint(WebView mWebView) {
        rlNetworkLoading.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        rlNetworkLoadError.setVisibility(View.VISIBLE);
    }

    /**
     * Set whenever a login link opens LoginActivity, and consumed in onResume.
     */
    private boolean hasGoneToLogin = false;

    MyActionBarView customView = null;

    /**
     * customView is kept in a field because setBarTitle updates it on every finished page.
     */
    private void initActionBar() {
        customView = new MyActionBarView(this);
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
        customView.setTitle(title);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customView);
    }

    /**
     * Back walks the WebView history first and closes the activity only when there is nothing to
     * go back to. Returning true stops the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
