/*
 * Shows a pull-to-refresh staggered grid of videos for a hero passed in the intent. onCreate
 * rewrites the hero URL to page 1, registers mFetcherResponseHandler on a MyPageFetcher and starts
 * a first load. Pull gestures, the retry button and onResume then trigger further fetch() or
 * more() calls. Each of these sets loadStatus first, and the shared response handler reads it to
 * decide whether to replace or append videos in mVideoList and which panel or toast to show, then
 * sets it to 4. After an hour stopped, a timer flags the page for an automatic refresh on the next
 * resume.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.Listener.GoToTopListner;
import com.privetix.android.R;
import com.privetix.android.adapter.StaggeredAdapter;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.HeroInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.MyPageFetcher;
import com.privetix.android.tools.CLog;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.view.MyActionBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeroActivity extends BaseSherlockActivity implements View.OnClickListener{
	private static final String TAG = "HeroActivity";
	private StaggeredGridView mStaggeredGridView;
	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;

	private StaggeredAdapter mStaggeredAdapter;
	
	private ObservableList<VideoInfo> mVideoList;
	private ObservableList<FocusInfo> mFocusInfoList;
	private MyPageFetcher mFetcher;

	ImageView loadingImage;
	
	
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadingError;
	
	
	private int loadStatus;// 3:首次加载，0：向下加载更多，1：下拉刷新，4：加载结束
	private Button btnRetryToRefresh;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout rl = (RelativeLayout) View.inflate(this,
				R.layout.fragment_base_channel_activity, null);
		initView(rl);
		addContentView(rl);
		
		ImageButton ibtnScrollToTop = (ImageButton) findViewById(R.id.ibtn_scroll_to_top);
		mStaggeredGridView.setOnTouchListener(new GoToTopListner(HeroActivity.this,
				ibtnScrollToTop, mStaggeredGridView));
		Intent it = getIntent();
		mHeroInfo = (HeroInfo)it.getParcelableExtra("HeroInfo");
		String url = mHeroInfo.url;
		// The URL must contain "appver", otherwise lastIndexOf gives -1 and substring throws.
		// Everything from the last "appver" on is replaced by this app's version and page 1. For
		// example, with version 2.1, ".../hero_appver-a1.0_page-3.html" becomes
		// ".../hero_appver-a2.1_page-1.html".
		String str = url.substring(0,url.lastIndexOf("appver"));
		url = str+"appver-a"+DeviceManager.getVersionName(this)+"_page-1.html";
		
		hasFragment = false;
		mPageName = mHeroInfo.title;
		initActionBar();
		mFocusInfoList = new ObservableList<FocusInfo>();
		mFetcher = new MyPageFetcher(url);
		mVideoList = new ObservableList<VideoInfo>();
		// The handler is registered before fetch() so that the first response reaches it.
		mFetcher.registerObserver(mFetcherResponseHandler);
		loadStatus = 3;
		showLoading(true);
		mFetcher.fetch();
		llBannerAdLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
		AdControler.getInstance().initAppConnectAndAD(this, llBannerAdLayout, false);
		
	}
	private LinearLayout llBannerAdLayout = null;
	HeroInfo mHeroInfo = null;
	private void initActionBar() {
		MyActionBarView customView = new MyActionBarView(this);
		customView.setTitle(mHeroInfo.title);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}
	private void showNetWorkErrorHint() {
		rlLoading.setVisibility(View.GONE);
		mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
	}
	/**
	 * Only the first-load state (3) changes anything. In every other state this does nothing, so
	 * refresh and load-more leave the grid on screen.
	 */
	private void showLoading(boolean b) {
		switch(loadStatus){
		case 3:
			if (b) {
				rlLoading.setVisibility(View.VISIBLE);
				mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
				rlLoadingError.setVisibility(View.GONE);
			} else {
				rlLoading.setVisibility(View.GONE);
				mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
				rlLoadingError.setVisibility(View.GONE);
			}
			CommonUtils.showLoadingImage(loadingImage, b);
			break;
		}
	}
	private void initView(RelativeLayout rl) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) rl
				.findViewById(R.id.ptr_staggereGridView_base);
		mStaggeredGridView = mPullToRefreshStaggeredGridView
				.getRefreshableView();
		
		rlLoading = (RelativeLayout)rl.findViewById(R.id.network_loading);
		loadingImage = (ImageView) rlLoading.findViewById(R.id.loading_image);
		rlLoadingError = (RelativeLayout)rl.findViewById(R.id.network_load_error);

		btnRetryToRefresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);

		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);

		mStaggeredGridView.setItemMargin(margin); // set the GridView margin
		mStaggeredGridView.setPadding(margin, 0, margin, 0); // have the margin on the sides as well 
		mStaggeredGridView.setSelector(getResources().getDrawable(android.R.color.transparent));
		
		// Pull-down sets state 1 and refetches from the start. Pull-up sets state 0 and asks the
		// fetcher for more. The response handler tells the two apart by loadStatus.
		mPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				loadStatus = 1;
				mFetcher.fetch();
				showLoading(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {

				loadStatus = 0;
				mFetcher.more();
			}
		});
	}
	@Override
	public void onClick(View v) {
		 // Retry restarts as a first load, so a second failure shows the error panel again rather
		 // than a toast.
		 if(v == btnRetryToRefresh){
			loadStatus = 3;
			showLoading(true);
			mFetcher.fetch();
		}
		
	}
    private boolean isRefresh; // 若true，用户回到页面时自动刷新
    private Timer timer;
    
    @Override
   	public void onResume() {
   		super.onResume();
   		CLog.i("HeroActivity", "onResume");
   		
   		// A timer still pending from onStop is cancelled on return. An automatic refresh happens
   		// only if the one-hour timer fired while away, no load is running (state 4) and the
   		// adapter already holds items. isRefresh is cleared only in state 4, so a resume during a
   		// load keeps the flag for the next resume.
   		if (timer != null)
   			timer.cancel();
   		if (isRefresh) {
   			if (loadStatus == 4) // 仅在没有加载进行时刷新
   			{
   				if (mStaggeredAdapter != null && mStaggeredAdapter.getCount() != 0)
   				{
   					loadStatus = 1;
   					mFetcher.fetch();
   				}
   				isRefresh = false;
   			}
   		}
   	}
   	
   	@Override
   	protected void onPause()
   	{
   		super.onPause();
   		CLog.i("HeroActivity", "onPause");
   	}
   	
   	@Override
   	public void onStop()
   	{
   		super.onStop();
   		CLog.i("HeroActivity", "onStop");
   		
   		// 延迟刷新：一小时后标记需要刷新
   		timer = new Timer();
   		// 3600000 ms is one hour. Each stop schedules a new Timer, whose task only sets isRefresh
   		// for onResume to act on.
   		timer.schedule(new RefreshTimerTask(), 3600000);
   	}
   	@Override
   	protected void onDestroy()
   	{
   		super.onDestroy();
   		CLog.i("HeroActivity", "onStop");
   		if (timer != null)
   			timer.cancel();
   	}
   	
   	private class RefreshTimerTask extends TimerTask 
   	{
   		@Override
   		public void run() 
   		{
   			isRefresh = true;
   		} 
   	}
	
	
	
	
	 /**
	  * Returns null for a null or empty array or on any parse error. Otherwise it returns one
	  * VideoInfo per element, in array order.
	  */
	 private ArrayList<VideoInfo> getDataFromJson(JSONArray videoArray){
		try {
			if(videoArray == null || videoArray.length()<=0)
				return null;
			ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>(videoArray.length());
			for (int i = 0; i < videoArray.length(); i++) {
				VideoInfo video = new VideoInfo((JSONObject)videoArray.get(i));
				videos.add(video);
			}
			return videos;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void setAdapter() {
		// This local variable shadows the field and reads the grid's current adapter. The adapter
		// is therefore created and attached only on the first successful response, and later calls
		// keep the existing one, which was built on the same mVideoList and mFocusInfoList
		// instances.
		StaggeredAdapter mStaggeredAdapter = (StaggeredAdapter) mStaggeredGridView.getAdapter();
		if(mStaggeredAdapter == null){
			this.mStaggeredAdapter = new StaggeredAdapter(this,mVideoList,mFocusInfoList,mFetcher);
			// While loading more (state 0), the grid's scroll state is saved before the data
			// change and restored after it, so the visible position is kept.
			this.mStaggeredAdapter.setOnNotifyDataSetChangedListener(new StaggeredAdapter.INotifyDataSetChangedListener() {

	        	@Override
	        	public void beforeNotifyDataSetChanged() {
	        		if (loadStatus == 0) { // 向下加载更多,需要显示当前的position
	        			onSaveStaggeredGridViewState();
	        		}
	        	}

				@Override
				public void afterNotifyDataSetChanged() {
					if (loadStatus == 0) { // 向下加载更多,需要显示当前的position
						onRestoreStaggeredGridViewState();
					}
				}
	        });
			mStaggeredGridView.setAdapter(this.mStaggeredAdapter);
		}
	}
	protected MyPageFetcher.FetcherResponseHandler mFetcherResponseHandler = new MyPageFetcher.FetcherResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			CLog.i(TAG, content);
			// Null or empty content counts as an error only on first load. Other states go
			// straight to the shared completion at the end.
			if(content!= null && !"".equals(content)){
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					Log.e("saishi", "obj == "+jsonObject);
					JSONArray videoArray  = jsonObject.isNull("video") ?  null :jsonObject.getJSONArray("video");
					if(videoArray != null && videoArray.length()>0){
						ArrayList<VideoInfo> videos = getDataFromJson(videoArray);
						if (videos != null && videos.size() > 0) {
							// Refresh and first load replace the list, while load-more (state 0)
							// appends to it. For example, with 20 videos shown, a load-more
							// returning 10 leaves 30.
							if(loadStatus == 1){// 下拉刷新
								mVideoList.clear();
								Toast.makeText(HeroActivity.this, getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
							}else if(loadStatus == 3){// 首次加载
								mVideoList.clear();
							}
							mVideoList.addAll(videos);}
						setAdapter();
						showLoading(false);
					}else{
						// An empty or missing video array means different things by state: an
						// error panel on first load, a failed-refresh toast, or a no-more-data
						// toast when loading more.
						if(loadStatus == 3){
							showNetWorkErrorHint();
						}else if (loadStatus == 1) {
							showLoading(false);
							Toast.makeText(HeroActivity.this, getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
						}else if(loadStatus == 0){
							Toast.makeText(HeroActivity.this, getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
						} 
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(loadStatus == 3){
						showNetWorkErrorHint();
					}
				}

			}else if(loadStatus == 3){
				showNetWorkErrorHint();
			}
			
			// Every success path ends here. The pull indicator is reset and the state becomes 4,
			// which onResume requires before an automatic refresh.
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			CLog.i(TAG, "onFailure:" + error.getMessage());
			// First load shows the error panel, and a pull-down refresh also gets a network-error
			// toast. showLoading(false) in the else branch has no effect, because it acts only in
			// state 3, which that branch excludes.
			if(loadStatus == 3){
				showNetWorkErrorHint();
			}else {
				if (loadStatus == 1) {
					Toast.makeText(HeroActivity.this, getResources().getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
				}
				showLoading(false);
			}
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}
	};
	
	// 保存staggeredGridView的状态
	private Parcelable gridViewState;
	/**
	 * Captures the grid state just before a load-more update, for onRestoreStaggeredGridViewState
	 * to reapply afterwards.
	 */
	public void onSaveStaggeredGridViewState() {
    	gridViewState = mStaggeredGridView.onSaveInstanceState();
    }
    
    public void onRestoreStaggeredGridViewState() {
    	mStaggeredGridView.onRestoreInstanceState(gridViewState);
    }
}
