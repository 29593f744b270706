/*
 * Shows a web page, taken from the url of a ChoutiInfo in the intent, inside a pull-to-refresh
 * staggered grid whose adapter is a WebViewAdapterForGonlueActivity2. onCreate reads the extra,
 * builds the views and adapter, then sets a custom action bar titled with the info's name. Back
 * navigation from both the action bar arrow and the hardware back key goes to the adapter instead
 * of closing the activity directly. The public methods switch visibility between the loading
 * panel, the error panel and a WebView passed in, and setTitile retitles the action bar.
 */
package com.privetix.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter.WebViewAdapterForGonlueActivity2;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.view.MyActionBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

public class GonlueActivity2 extends BaseSherlockActivity {
	ChoutiInfo mChoutiInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "choutiInfo" extra must be present. Its name and url are read below, and initView
		// needs it already set because the adapter is built from its url.
		mChoutiInfo = (ChoutiInfo) getIntent().getParcelableExtra("choutiInfo");
		RelativeLayout rl = (RelativeLayout) View.inflate(this,
				R.layout.activity_gonglue2, null);
		initView(rl);
		addContentView(rl);
		initActionBar();
		hasFragment = false;
		mPageName = mChoutiInfo.name;
	}

	MyActionBarView customView = null;
	private void initActionBar() {
		customView = new MyActionBarView(this);
		// While a web adapter exists, the back arrow is handed to it instead of closing the
		// activity. The activity finishes only when there is no adapter.
		customView.setIbtnbackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mWebViewAdapter == null){
					finish();
				}else{
					mWebViewAdapter.onGoBack();
				}
				
			}
		});
		customView.setTitle(mChoutiInfo.name);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}
	/**
	 * Works only after initActionBar has created customView; before that customView is null.
	 */
	public void setTitile(String title){
		customView.setTitle(title);
	}
	WebViewAdapterForGonlueActivity2 mWebViewAdapter = null;
	private StaggeredGridView mStaggeredGridView;
	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	private void initView(RelativeLayout rl) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) rl
				.findViewById(R.id.ptr_staggereGridView_base);
		mStaggeredGridView = mPullToRefreshStaggeredGridView.getRefreshableView();
		mStaggeredGridView.setItemMargin(0);
		mStaggeredGridView.setPadding(0,0, 0, 0);
		mStaggeredGridView.setSelector(getResources().getDrawable(android.R.color.transparent));
		mWebViewAdapter = new WebViewAdapterForGonlueActivity2(this,mChoutiInfo.url);
		mStaggeredGridView.setAdapter(mWebViewAdapter);
		// Pull-down reloads through the adapter and ends the refresh indicator at once. Pull-up
		// loads nothing: it only shows a short toast and resets the indicator.
		mPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				mWebViewAdapter.onPullDownToRefresh();
				mPullToRefreshStaggeredGridView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				Toast.makeText(GonlueActivity2.this, "到底了", Toast.LENGTH_SHORT).show();
				mPullToRefreshStaggeredGridView.onRefreshComplete();
			}
		});
		rlNetworkLoading = (RelativeLayout)rl.findViewById(R.id.network_loading);
		rlNetworkLoadError = (RelativeLayout)rl.findViewById(R.id.network_load_error);
		btnRetry = (Button)rlNetworkLoadError.findViewById(R.id.btn_retry);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here: it goes to the adapter, and the default handling
		// that would finish the activity is skipped.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mWebViewAdapter.onkeyDown(keyCode, event);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	public RelativeLayout rlNetworkLoading;
	public RelativeLayout rlNetworkLoadError;
	public Button btnRetry;
	/**
	 * Swaps between the loading panel and the given WebView. The error panel is hidden in both
	 * states, so exactly one of the three views is visible.
	 */
	public void showNetWorkLoading(WebView webView,boolean is){
		if(is){
			rlNetworkLoading.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			rlNetworkLoadError.setVisibility(View.GONE);
		}else{
			rlNetworkLoading.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			rlNetworkLoadError.setVisibility(View.GONE);
		}
	}
	public void showNetWorkErrorHint(WebView webView){
		rlNetworkLoading.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		rlNetworkLoadError.setVisibility(View.VISIBLE);
	}
}
