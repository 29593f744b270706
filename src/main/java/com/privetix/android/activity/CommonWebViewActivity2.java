/*
 * Hosts a CommonWebViewAdapter in a pull-to-refresh staggered grid, building the adapter from the
 * "firstUrl" extra and titling the custom action bar from the "title" extra. Pull-down, the retry
 * button, the action bar back button and the back key all hand off to the adapter. The public
 * panel methods take the WebView as a parameter because the activity keeps no WebView of its own.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter.CommonWebViewAdapter;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.view.MyActionBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

public class CommonWebViewActivity2 extends BaseSherlockActivity {
	
	
	String title = null;
	String firstUrl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		mPageName="CommonWebViewActivity2";

		Intent it = getIntent();
		title = it.getStringExtra("title");
		// Both extras are read before initView and initActionBar, because the adapter is built
		// with firstUrl and the action bar uses title.
		firstUrl = it.getStringExtra("firstUrl");
		RelativeLayout view = (RelativeLayout) View.inflate(this, R.layout.activity_common_web, null);
		// initView runs before the retry listener is set, so mWebViewAdapter already exists when
		// retry is tapped.
		initView(view);
		addContentView(view);
		initActionBar();
		
		rlNetworkLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		rlNetworkLoadError = (RelativeLayout) view.findViewById(R.id.network_load_error);
		btnRetry = (Button)rlNetworkLoadError.findViewById(R.id.btn_retry);
		// Retry reuses the adapter's pull-down refresh path rather than loading a URL here.
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebViewAdapter.onPullDownToRefresh();
			}
		});
		
		
		
	}
	
	
	/**
	 * 显示或隐藏网络加载提示
	 * 
	 * @param isStart
	 *            （true：显示加载中，false：显示网页）
	 */
	public void showNetWorkLoading(WebView mWebView,boolean isStart) {
		// true shows only the loading panel and false shows only the given WebView; both hide the
		// error panel.
		if (isStart) {
			rlNetworkLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			rlNetworkLoadError.setVisibility(View.GONE);
		} else {
			rlNetworkLoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			rlNetworkLoadError.setVisibility(View.GONE);
		}
	}
	
	public void showNetWorkErrorHint(WebView mWebView) {
		rlNetworkLoading.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		rlNetworkLoadError.setVisibility(View.VISIBLE);
	}
	
	
	public RelativeLayout rlNetworkLoadError;
	public RelativeLayout rlNetworkLoading;
	public Button btnRetry;
	
	/**
	 * Kept as a field so setTitile can change the title later; it is null until initActionBar
	 * runs.
	 */
	MyActionBarView customView =null;
	
	
	private void initActionBar() {
		customView = new MyActionBarView(this);
		
		customView.setIbtnbackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity closes itself only when no adapter exists; otherwise the adapter's
				// onGoBack handles the tap.
				if(mWebViewAdapter==null)
					finish();
				else
					mWebViewAdapter.onGoBack();
			}
		});
		
		customView.setTitle(title);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(16);
		actionBar.setCustomView(customView);
	}
	
	/**
	 * Call only after initActionBar, since customView is null before then.
	 */
	public void setTitile(String title){
		customView.setTitle(title);
	}
	
	
	
	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	private StaggeredGridView mStaggeredGridView;
	CommonWebViewAdapter mWebViewAdapter = null;
	
	
	private void initView(RelativeLayout view) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView)
				(com.handmark.pulltorefresh.library.PullToRefreshBase)view.findViewById(R.id.ptr_staggereGridView_base);
		
		mStaggeredGridView = (StaggeredGridView) mPullToRefreshStaggeredGridView.getRefreshableView();
		// Zero margin and padding plus a transparent selector keep the grid from framing or
		// highlighting the adapter's content.
		mStaggeredGridView.setItemMargin(0);
		mStaggeredGridView.setPadding(0, 0,0,0);
		mStaggeredGridView.setSelector(getResources().getDrawable(android.R.color.transparent));
		
		
		mWebViewAdapter = new CommonWebViewAdapter(this,firstUrl);
		mStaggeredGridView.setAdapter(mWebViewAdapter);
		
		
		// 设置下拉刷新监听器
		mPullToRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						
						// onRefreshComplete runs as soon as the adapter call returns, so the pull
						// indicator closes without waiting for any page load.
						mWebViewAdapter.onPullDownToRefresh();
						mPullToRefreshStaggeredGridView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Pull-up loads nothing; it shows a bottom-reached toast and closes the
						// indicator.
						Toast.makeText(CommonWebViewActivity2.this, "到底了", Toast.LENGTH_SHORT).show();
						
						mPullToRefreshStaggeredGridView.onRefreshComplete();
					}

				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and passed to the adapter's onkeyDown; the activity never
		// finishes on back by itself.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			mWebViewAdapter.onkeyDown( keyCode,  event);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
}
