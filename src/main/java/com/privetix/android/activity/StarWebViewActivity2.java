/*
 * Shows a star's page inside a pull-to-refresh staggered grid whose single adapter,
 * StarWebViewAdapter, is built from the StarInfo parcelable passed in the intent. Back presses
 * from both the hardware key and the action bar button go to that adapter, and pulling down asks
 * it to refresh. showNetWorkLoading and showNetWorkErrorHint swap visibility between the loading
 * panel, the error panel and a WebView supplied by the caller.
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
import com.privetix.android.adapter.StarWebViewAdapter;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.view.MyActionBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

public class StarWebViewActivity2 extends BaseSherlockActivity {

	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	private StaggeredGridView mStaggeredGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView and initActionBar, because both use mStarInfo; a missing
		// "StarInfo" extra leaves it null and initActionBar then throws on getNickname.
		mStarInfo = getIntent().getParcelableExtra("StarInfo");
		hasFragment = false;
		RelativeLayout view =  (RelativeLayout) View.inflate(this, R.layout.activity_star_web, null);
		
		initView(view);
		addContentView(view);
		initActionBar();
		mPageName = "StarWebViewActivity_" + mStarInfo.getNickname();
	}

	private void initActionBar() {
		MyActionBarView customView = new MyActionBarView(this);
		customView.setIbtnbackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// initView creates the adapter before the action bar exists, so the adapter is
				// normally set here; finish() only covers a null adapter.
				if(mWebViewAdapter == null){
					finish();
				}else{
					mWebViewAdapter.onGoBack();
				}
			}
		});

		customView.setTitle(mStarInfo.getNickname());

		 ActionBar actionBar = getSupportActionBar();
		 actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		 actionBar.setCustomView(customView);
	}

	StarInfo mStarInfo;
	StarWebViewAdapter mWebViewAdapter = null;

	public RelativeLayout rlNetworkLoadError;
	public RelativeLayout rlNetworkLoading;
	public Button btnRetry;
	private void initView(RelativeLayout view) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) view
				.findViewById(R.id.ptr_staggereGridView_base);
		mStaggeredGridView = (StaggeredGridView) mPullToRefreshStaggeredGridView
				.getRefreshableView();
		// Zero margin and padding let the grid content reach the screen edges, and the transparent
		// selector hides the press highlight.
		mStaggeredGridView.setItemMargin(0);
		mStaggeredGridView.setPadding(0, 0, 0, 0);
		mStaggeredGridView.setSelector(getResources().getDrawable(android.R.color.transparent));
		mWebViewAdapter = new StarWebViewAdapter(this, mStarInfo);
		mStaggeredGridView.setAdapter(mWebViewAdapter);
		mPullToRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						mWebViewAdapter.onPullDownToRefresh();
						// Completes the refresh at once instead of waiting for the adapter's
						// reload, so the pull indicator collapses immediately.
						mPullToRefreshStaggeredGridView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Pulling up loads nothing more; it only shows a short toast and resets
						// the indicator.
						Toast.makeText(StarWebViewActivity2.this, "到底了", Toast.LENGTH_SHORT).show();
						mPullToRefreshStaggeredGridView.onRefreshComplete();
					}
				});
		rlNetworkLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		rlNetworkLoadError = (RelativeLayout) view.findViewById(R.id.network_load_error);
		btnRetry = (Button) rlNetworkLoadError.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry takes the same path as pull-down, so both go through the adapter's
				// onPullDownToRefresh.
				mWebViewAdapter.onPullDownToRefresh();
			}
		});
	}
	
	/**
	 * Exactly one of the loading panel and the given WebView is visible, and the error panel is
	 * hidden in both branches; for example, isShow true shows the spinner and hides the page.
	 */
	public void showNetWorkLoading(WebView mWebView, boolean isShow){
		if(isShow){
			rlNetworkLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			rlNetworkLoadError.setVisibility(View.GONE);
		}else{
			rlNetworkLoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			rlNetworkLoadError.setVisibility(View.GONE);
		}
	}	
	
	public void showNetWorkErrorHint(WebView mWebView){
		rlNetworkLoading.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		rlNetworkLoadError.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is always consumed and forwarded to the adapter, so the system never
		// finishes the activity on its own and the adapter decides what back does.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mWebViewAdapter.onkeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
