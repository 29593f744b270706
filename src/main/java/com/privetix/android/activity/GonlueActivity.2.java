/*
 * Hosts a WebView that opens the URL carried by the "choutiInfo" intent extra, or homeUrl when
 * that value is null. onCreate binds the views, reads the extra, configures and loads the WebView,
 * and applies saved WebView state on recreation. onSaveInstanceState writes that state back. A
 * loading layout, the WebView and an error layout are shown one at a time, and the retry button
 * reloads the starting URL. Back steps through the WebView history before the activity closes.
 */
package com.privetix.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.util.CookieUtils;
import com.privetix.android.util.Logger;
import com.privetix.android.view.CustomTitleView;

import java.util.Calendar;

public class GonlueActivity extends BaseSherlockActivity2 implements View.OnClickListener {
	private static final String LOG_TAG = "GonlueActivity";
	
	private static final String QQ_LOGIN_URL = "videosite-vw://qqlogin/";
	
	private WebView webView;
	
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	private Button retryButton;

	boolean loaded;
	
	private String currentUrl;
	/**
	 * Used only when choutiInfo.e is null.
	 */
	private String homeUrl = "http://m.videosite.example";
	
	ChoutiInfo choutiInfo;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout rootView = (RelativeLayout) View.inflate(this, R.layout.activity_gonglue, null);
		bindViews(rootView);
		addToContainer(rootView);
		
		// The intent must carry a "choutiInfo" extra, because initExitDialog2, setupActionBar and
		// the pageName line all dereference it.
		choutiInfo = getIntent().getParcelableExtra("choutiInfo");
		bindListeners();
		setupActionBar();
		
		initExitDialog2();
		
		// On recreation, the state written by onSaveInstanceState is applied to the WebView after
		// initExitDialog2 has configured it.
		if (savedInstanceState != null) {
	    	webView.restoreState(savedInstanceState);
	    }
		umengPageDisabled = false;
		pageName = choutiInfo.c;
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	webView.saveState(outState);// 保存状态
    }

	private void initExitDialog2() {
		if (choutiInfo.e == null) {
			currentUrl = homeUrl;
		} else {
			currentUrl = choutiInfo.e;
		}
		
		webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // An alpha of 1 out of 255 makes the background black at near-zero opacity, so whatever is
        // behind the view shows through.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Pages are always fetched from the network, never from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        // Both listeners get this activity and are attached before loadUrl, so the client already
        // sees the first page load.
        webView.setOnTouchListener(new GonlueTouchListener(this));
        webView.setWebViewClient(new GonlueWebViewClient(this));
        webView.loadUrl(currentUrl);
	}
	
	protected void createExitPopup() {
		// createInstance must run before CookieSyncManager.getInstance below, which otherwise
		// throws.
		CookieSyncManager.createInstance(this);
	    String cookieValue = CookieManager.getInstance().getCookie("videosite.example");
	    Calendar cal = Calendar.getInstance();
        // The cookie is stored with an expiry 14 days after the moment this method runs.
        cal.add(Calendar.DAY_OF_YEAR, 14);
        CookieUtils.saveCookie(cookieValue, "videosite.example", cal.getTime());
        // Pushes the cookie store to persistent storage once the save is done.
        CookieSyncManager.getInstance().sync(); //after set the value
	}

	final void showErrorView() {
		loadingLayout.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Afterwards exactly one of the three views is visible: while loading only the loading layout
	 * shows, and otherwise only the WebView.
	 */
	private void setLoadingState(boolean loading) {
		if (loading) {
			loadingLayout.setVisibility(View.VISIBLE);;
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);;
        } else {
            loadingLayout.setVisibility(View.GONE);;
            webView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);;
        }
	}
	
	private void setupActionBar() {
		CustomTitleView titleView = new CustomTitleView(this);

		titleView.setTitle(choutiInfo.c);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(titleView);
	}

	private void bindViews(RelativeLayout rootView) {
		webView = (WebView) rootView.findViewById(R.id.mWebView);
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.network_loading);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.network_load_error);
		// The retry button is looked up inside the error layout, so the user can only reach it
		// while that layout is visible.
		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
	}
	
	private void bindListeners() {
		retryButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Logger.log(LOG_TAG, "onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Logger.log(LOG_TAG, "onPause");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		// Goto the last page
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			consumed = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			consumed = true;
		} else {

			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retry:
            // currentUrl is set only in initExitDialog2, so retry reloads the starting page, not
            // the page the user last reached.
            webView.loadUrl(currentUrl);
			break;
		default:
			break;
		}
	}
}
