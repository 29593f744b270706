/*
 * Shows a ChoutiInfo's content in a pull-to-refresh staggered grid, with a custom action bar whose
 * title can be changed later. The activity keeps no WebView of its own. It offers public methods
 * that take a WebView and switch between the loading layout, that view and the error layout. Retry
 * and back key presses go to the adapter, and pull-to-refresh goes to a Gonlue2RefreshListener
 * built on this activity.
 */
package com.privetix.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter.WebViewAdapterForGonlueActivity2;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.view.MyActionBarView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

/**
 * Shows the ChoutiInfo's content in a pull-to-refresh staggered grid through WebViewAdapterForGonlueActivity2.
 */
public class GonlueActivity2 extends BaseSherlockActivity2 {
	ChoutiInfo choutiInfo;
	
	MyActionBarView titleBar = null;
	
	public RelativeLayout loadingLayout;
	public RelativeLayout errorLayout;
	public Button retryButton;

	private StaggeredGridView gridView;
	PullToRefreshStaggeredGridView refreshView;
	
	WebViewAdapterForGonlueActivity2 adapter = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before bindViews, because the adapter built there uses choutiInfo.e. If the extra
		// is missing, that first dereference throws.
		choutiInfo = getIntent().getParcelableExtra("choutiInfo");
		
		RelativeLayout rootView = (RelativeLayout) View.inflate(this, R.layout.activity_gonglue2, null);
		bindViews(rootView);
		addToContainer(rootView);
		
		// Creates titleBar, so it must run before updateTitle or setTitile are used.
		createExitPopup();
		umengPageDisabled = false;
		pageName = choutiInfo.c;
	}

	private void createExitPopup() {
		titleBar = new MyActionBarView(this);
		// Back-arrow clicks on the custom title bar go to a Gonlue2BackListener that holds this
		// activity.
		View.OnClickListener listener = new Gonlue2BackListener(this); 
		titleBar.setIbtnbackClickListener(listener);
		titleBar.setTitle(choutiInfo.c);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(titleBar);
	}
	
	public void updateTitle(String title) {
		titleBar.setTitle(title);
	}
	
	public void setTitile(String title) {
		updateTitle(title);
	}
	
	private void bindViews(RelativeLayout rootView) {
		refreshView = (PullToRefreshStaggeredGridView) rootView.findViewById(R.id.ptr_staggereGridView_base);
        
        gridView = (StaggeredGridView) refreshView.getRefreshableView();
        // No gap between items and no side padding, so the grid content spans the full width.
        gridView.setItemMargin(0);
        // 左右边距都是0
        int padding = 0;
        gridView.setPadding(padding, 0, padding, 0);
        gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
        
        // The adapter gets this activity and choutiInfo.e, and it is set on the grid before the
        // refresh listener is attached.
        adapter = new WebViewAdapterForGonlueActivity2(this, choutiInfo.e);
        gridView.setAdapter(adapter);
        
        refreshView.setOnRefreshListener(new Gonlue2RefreshListener(this));
        
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.network_loading);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.network_load_error);
		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry takes the same adapter path as a pull-down refresh.
				adapter.onPullDownToRefresh();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		// Back is always consumed here and never finishes the activity directly; what happens is
		// left to the adapter's onkeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			adapter.onkeyDown(keyCode, event);
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	/**
	 * 分别是加载中和成功加载的界面设置
	 * @param webView
	 * @param loading
	 */
	public void setViewState(WebView webView, boolean loading) {
		// The WebView is passed in because the activity has no WebView field. Either way exactly
		// one of the three views stays visible.
		if (loading) {
			loadingLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		}
	}

	public void showNetWorkLoading(WebView webView, boolean loading) {
		setViewState(webView, loading);
	}

	/**
	 * Hides the loading layout and the given WebView, leaving the error layout with its retry
	 * button as the only visible view.
	 */
	public void showErrorState(WebView webView) {
		loadingLayout.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	public void showNetWorkErrorHint(WebView webView) {
		showErrorState(webView);
	}
}
