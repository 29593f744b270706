/*
 * Shows the signed-in user's idol page inside a pull-to-refresh staggered grid, whose adapter
 * receives the page URL. The URL is built in onCreate from the logged-in user's bid and a
 * timestamp, and it must be set before initView hands it to MyIdolWebViewAdapter. Pull-down
 * refresh and the back key are passed on to the adapter, while pull-up only shows a toast saying
 * the end has been reached.
 */
package com.privetix.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter.MyIdolWebViewAdapter;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.view.MyActionBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

public class MyIdolsWebViewActivity extends BaseSherlockActivity{
	
	String TAG = "MyIdolsWebViewActivity";
	String idolUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		mPageName = "MyIdolsWebViewActivity";
		// Reads PrivetixApplication.loginUserInfo, so a login must have filled it before this
		// screen opens. The timestamp parameter makes each built URL different.
		idolUrl = "http://m.gamevideo.example/mobile/home.php?action=idol&bid="
				+ PrivetixApplication.loginUserInfo.bid + 
				"&from=android&privetixMobile=1" +
				"&t=" + CommonUtils.getTimeStamp()
				;
		
		Log.i(TAG,"idolUrl == "+idolUrl);
		
		RelativeLayout view = (RelativeLayout) View.inflate(this,
				R.layout.activity_gonglue2, null);
		// Views are looked up on the inflated layout itself, so initView can run before
		// addContentView.
		initView(view);		
		addContentView(view);
		initActionBar();
	}
	
	private void initActionBar() {
		MyActionBarView customView = new MyActionBarView(this);
		customView.setTitle(getResources().getString(R.string.my_idol));
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}
	
	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	private StaggeredGridView mStaggeredGridView;
	MyIdolWebViewAdapter mWebViewAdapter = null;
	
	@SuppressWarnings("deprecation")
	private void initView(RelativeLayout view) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) view.findViewById(R.id.ptr_staggereGridView_base);
		mStaggeredGridView = (StaggeredGridView) mPullToRefreshStaggeredGridView.getRefreshableView();			
		mStaggeredGridView.setItemMargin(0);
		mStaggeredGridView.setPadding(0,0,0,0);
		// A transparent selector hides the grid's press highlight.
		mStaggeredGridView.setSelector(this.getResources().getDrawable(android.R.color.transparent));
		
		// The adapter is created with the finished URL, which is why idolUrl is assigned before
		// initView runs.
		mWebViewAdapter = new MyIdolWebViewAdapter(this,idolUrl);
		mStaggeredGridView.setAdapter(mWebViewAdapter);

		mPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				
				mWebViewAdapter.onPullDownToRefresh();
				
				// The refresh is marked complete right after the adapter is told to refresh,
				// without waiting for any loading to finish.
				mPullToRefreshStaggeredGridView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				// Nothing more is loaded on pull-up; the user only sees a toast saying the end has
				// been reached.
				Toast.makeText(
							MyIdolsWebViewActivity.this, "到底了", Toast.LENGTH_SHORT)
							.show();
				mPullToRefreshStaggeredGridView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and passed to the adapter, so this method never finishes
		// the activity itself.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mWebViewAdapter.onkeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
