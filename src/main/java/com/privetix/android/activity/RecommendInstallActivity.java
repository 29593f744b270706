/*
 * Shows a staggered grid of recommended apps loaded page by page through a PageFetcher, with a
 * full-screen spinner and a retry panel for the first load. onCreate builds the views and action
 * bar, registers mFetcherResponseHandler on the fetcher, and starts the first request. Pulling
 * down calls fetch() again as a refresh, and pulling up calls more() to append. The shared
 * loadStatus is set before each request and tells the handler and showLoading which case applies;
 * each response then resets it to 4.
 */
package com.privetix.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter.RecommendInstallListViewAdapter;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.AppsInfo;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.http.PageFetcher;
import com.privetix.android.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(9)
@SuppressLint("NewApi")
public class RecommendInstallActivity extends BaseSherlockActivity implements View.OnClickListener {
	private static final String TAG = "RecommendInstallActivity";
	private ImageButton ibtnBack;
	private ImageButton ibtnRefresh;
	private ImageButton ibtnSearch;
	
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadingError;
	private Button btnRetryToRefresh;
	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	private StaggeredGridView mStaggeredGridView;
	private RecommendInstallListViewAdapter mStaggeredAdapter;
	private String title;
	
	/**
	 * Created once in onCreate and handed to each adapter; responses clear and fill it in place
	 * rather than replacing it.
	 */
	private ObservableList<AppsInfo> mAppsList;
	/**
	 * Replaced by every response whose apps array is non-empty; it is null when the focus key is
	 * missing, null, empty or fails to parse.
	 */
	private ArrayList<FocusInfo> mFocusInfoList;
	private PageFetcher mFetcher;
	// 0: 加载更多, 1: 下拉刷新, 3: 初次加载, 4: 加载结束
	private int loadStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		mPageName = "RecommendInstallActivity";
		
		// 引入布局，并add到视图容器
		View rootView = View.inflate(this, R.layout.activity_recommend_install, null);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.root_activity_view_container);
		rl.addView(rootView);
		
		// Must follow addView, because initView finds the loading, error and grid views inside the
		// inflated layout.
		initView();
		mAppsList = new ObservableList<AppsInfo>();
	
		
		// title must be set before initActionBar, which copies it into the custom title TextView.
		title = getString(R.string.recommend_install_activity_title);
		String baseUrl = "http://api.example/api/app.php?action=recommendApp&menuid=24&apptype=1&key=YOUR_API_KEY";
		initActionBar();
		// 创建Fetcher
		mFetcher = new PageFetcher(baseUrl);
		// The observer is registered before the first fetch so that response reaches the handler;
		// loadStatus 3 is set before showLoading so its case 3 shows the full-screen spinner.
		mFetcher.registerObserver(mFetcherResponseHandler);
		loadStatus=3;
		showLoading(true);
		mFetcher.fetch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		// The adapter stays null until the first response with apps calls setAdapter.
		if(mStaggeredAdapter!=null){
			mStaggeredAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestroy");
	};
	
	
	private void initView(){
		rlLoading = (RelativeLayout)findViewById(R.id.network_loading);
		rlLoadingError = (RelativeLayout)findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button)rlLoadingError.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView)findViewById(R.id.ptr_staggeredgridview_apps);
		mStaggeredGridView = mPullToRefreshStaggeredGridView.getRefreshableView();
		
		// 下拉刷新与加载更多事件
		mPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				// Status 1 makes the response clear the list, show a toast and rebuild the
				// adapter; showLoading(true) then spins ibtnRefresh.
				loadStatus = 1;
				mFetcher.fetch();
				showLoading(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				// Status 0 skips showLoading, since showLoading has no case for it, and the
				// response appends to mAppsList without clearing it.
				loadStatus = 0;
				mFetcher.more();
			}
			
		});
	}
	
	
	private void initActionBar(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View customView = inflater.inflate(R.layout.actionbar_customview_channel, null);
		ibtnBack = (ImageButton)customView.findViewById(R.id.ibtn_back);
		ibtnRefresh = (ImageButton)customView.findViewById(R.id.ibtn_refresh);
		ibtnSearch = (ImageButton)customView.findViewById(R.id.ibtn_search);
		
		ibtnBack.setOnClickListener(this);
		ibtnRefresh.setOnClickListener(this);
		
		// Both buttons are inflated but hidden, so the rotate animation that showLoading starts on
		// ibtnRefresh runs on an invisible view.
		ibtnRefresh.setVisibility(View.INVISIBLE);
		ibtnSearch.setVisibility(View.INVISIBLE);
		
		TextView tvTitle = (TextView)customView.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		
		ActionBar actionBar = getSupportActionBar();
	    // DISPLAY_SHOW_CUSTOM alone drops the default title and home views, leaving only
	    // customView.
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    actionBar.setCustomView(customView);
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in initView and initActionBar.
		if(v==ibtnBack){
			this.finish();
			return;
		}else if(v==btnRetryToRefresh){
			// Retry is treated as a fresh first load, so the spinner replaces the error panel and
			// a success clears the list.
			loadStatus = 3;
			showLoading(true);
			mFetcher.fetch();
		}
	}
	
	/**
	 * Only statuses 1 and 3 change anything; with 0 or 4 the call does nothing, whatever b is.
	 */
	protected void showLoading(boolean b){
		switch (loadStatus) {
			case 1:
				if(b){
					ibtnRefresh.startAnimation(getRotateAnimation());
				}else{
					ibtnRefresh.clearAnimation();
				}
				break;
			case 3:
				if(b){
					rlLoading.setVisibility(View.VISIBLE);
					mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
					rlLoadingError.setVisibility(View.GONE);
				}else{
					rlLoading.setVisibility(View.GONE);
					mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
					rlLoadingError.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Used only when the first load or a retry fails, and the retry button in this panel restarts
	 * that load.
	 */
	private void showNetWorkErrorHint(){
		rlLoading.setVisibility(View.GONE);
		mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
	}
	
	private Animation getRotateAnimation(){
		// Pivots at half the view's width and height, turns 360 degrees each second and repeats
		// until clearAnimation in showLoading(false).
		RotateAnimation animation=new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator linear=new LinearInterpolator();
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(linear);
		return animation;
	}
	
	/**
	 * Returns null for a null or empty array, and null on any JSONException, so no partial list
	 * comes back.
	 */
	private ArrayList<FocusInfo> getFocusListFromJson(JSONArray jsonArray){
		ArrayList<FocusInfo> list=null;
			try {
				if(jsonArray!=null&&jsonArray.length()>0){
					list=new ArrayList<FocusInfo>(jsonArray.length());
					for(int i = 0;i<jsonArray.length();i++){
						FocusInfo gc=new FocusInfo((JSONObject)jsonArray.get(i));
						list.add(gc);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
		return list;
	}
	
	/**
	 * Same contract as getFocusListFromJson: for three objects it returns three AppsInfo in order,
	 * or null if any element fails.
	 */
	private ArrayList<AppsInfo> getDataFromJson(JSONArray jsonArray){
		ArrayList<AppsInfo> list=null;
			try {
				if(jsonArray!=null&&jsonArray.length()>0){
					list=new ArrayList<AppsInfo>(jsonArray.length());
					for(int i = 0;i<jsonArray.length();i++){
						AppsInfo gc=new AppsInfo((JSONObject)jsonArray.get(i));
						list.add(gc);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
		return list;
	}
	
	/**
	 * The adapter is built on the first successful response and rebuilt on a refresh so it takes
	 * the new focus list; other responses edit mAppsList in place, which is never reassigned after
	 * onCreate.
	 */
	private void setAdapter(){
		RecommendInstallListViewAdapter sAdapter = (RecommendInstallListViewAdapter)mStaggeredGridView.getAdapter();
		if(sAdapter==null || loadStatus == 1){
			mStaggeredAdapter = new RecommendInstallListViewAdapter(this, mAppsList, mFocusInfoList);
			mStaggeredGridView.setAdapter(mStaggeredAdapter);
		}
	}
	
	/**
	 * Reads loadStatus as set by whichever action started the request, so only one request should
	 * be in flight at a time.
	 */
	protected PageFetcher.FetcherResponseHandler mFetcherResponseHandler = new PageFetcher.FetcherResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			// A null or empty body skips parsing and changes no views; only the pull gesture is
			// ended below.
			if(response!=null&&!"".equals(response)){
				try {
					JSONObject json = new JSONObject(response);
					JSONArray appsArray = null;
					// isNull is true for a missing key and for a JSON null, and both leave the
					// array null.
					if (!json.isNull("apps")){
						appsArray = json.getJSONArray("apps");
					}
					JSONArray focusArray = null;
					if (!json.isNull("focus")){
						focusArray = json.getJSONArray("focus");
					}
					if(appsArray!=null&&appsArray.length()>0){
						// The focus list is replaced even on load-more, but only a first load or a
						// refresh builds an adapter that uses it.
						mFocusInfoList=getFocusListFromJson(focusArray);
						ArrayList<AppsInfo> tList = getDataFromJson(appsArray);
						if(tList!=null&&tList.size()>0){
							// Example: after 20 apps are shown, a refresh returning 20 leaves 20
							// and a load-more returning 20 leaves 40.
							if(loadStatus == 1){
								mAppsList.clear();
								Toast.makeText(RecommendInstallActivity.this, getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
							}else if(loadStatus == 3){
								mAppsList.clear();
							}
							mAppsList.addAll(tList);
						}
						// Runs even when tList is null, so on a first load the grid is still
						// revealed, possibly empty.
						setAdapter();
						showLoading(false);
					}else{
						// An empty apps array means a failed first load, a failed refresh, or the
						// end of the data during load-more.
						if(loadStatus == 3){
							showNetWorkErrorHint();
						}else if(loadStatus == 1){
							showLoading(false);
							Toast.makeText(RecommendInstallActivity.this, getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
						}else if(loadStatus == 0){
							Toast.makeText(RecommendInstallActivity.this, getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error shows the error panel only on a first load; other statuses get
					// no message.
					if(loadStatus == 3){
						showNetWorkErrorHint();
					}
				}
			}
			// Every response ends the pull gesture, and status 4 makes later showLoading calls do
			// nothing until the next request.
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Logger.i(TAG, "onFailure:"+error.getMessage());
			// A failed first load shows the retry panel; a failed refresh shows a toast and stops
			// the spin; a failed load-more only ends the pull.
			if(loadStatus == 3){
				showNetWorkErrorHint();
			}else{
				if(loadStatus == 1){
					Toast.makeText(RecommendInstallActivity.this, getResources().getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
				}
				showLoading(false);
			}
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}
	};
}
