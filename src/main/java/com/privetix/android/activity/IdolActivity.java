/*
 * Shows the videos of the user whose id comes in the launching intent's extras, fetched from a
 * remote URL through PageFetcher2. initPageFetch builds the URL, creates mFetcher and mVideoList
 * and registers mFetcherResponseHandler, so it must run before the first fetch and before
 * setAdapter. The handler parses the JSON array into VideoInfo items and, by loadStatus (3 first
 * load, 1 pull-down or refresh button, 0 pull-up), replaces or appends to mVideoList, updates the
 * loading and error panels and resets loadStatus to 4. The list is kept in the instance-state
 * bundle so a recreated activity shows it without fetching again.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter.IdolPtrListViewAdatapter;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.PageFetcher2;
import com.privetix.android.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 偶像作品界面
 */

public class IdolActivity extends BaseSherlockActivity implements View.OnClickListener {

	private static final String TAG = "IdolActivity";
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListview;
	private RelativeLayout rlNetworkLoading;
	private RelativeLayout rlNetworkLoadError;
	private ImageButton ibtnBack;
	private ImageButton ibtnRefresh;
	private ImageButton ibtnSearch;
	private ImageButton ibtnMenu;
	private ImageButton ibtnShare;
	private Button btnRetryToRefresh;
	private PageFetcher2 mFetcher;
	private ObservableList<VideoInfo> mVideoList;
	/**
	 * Starts idle; onCreate moves it to 3 only when it fetches.
	 */
	private int loadStatus = 4;// 0：表示ux上滑得到更多数据;1:表示下拉刷新需要服务器提供最新数据;3:表示程序第一次加载;4:表示数据加载完毕

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		mPageName = getResources().getString(R.string.idol_activity_actionbar_title);
		setContentView(R.layout.activity_idol);
		PushAgent.getInstance(this).onAppStart();
		initView();
		initActionBar();
		// Creates mFetcher and mVideoList, which both branches below and setAdapter use.
		initPageFetch();
		// A fresh start fetches the first page under the full loading panel; a recreation restores
		// the list saved by onSaveInstanceState and makes no network call, leaving loadStatus at
		// 4.
		if (savedInstanceState == null) {
			loadStatus = 3;
			showNetWorkLoading(true);
			mFetcher.fetch(true);
		} else {
			ArrayList<VideoInfo> videoList = savedInstanceState.getParcelableArrayList("IdolActivity.mVideoList");
			mVideoList.addAll(videoList);
		}
		setAdapter();

	}

	private void setAdapter() {
		// Built over the same mVideoList and fetcher the response handler uses.
		IdolPtrListViewAdatapter adapter = new IdolPtrListViewAdatapter(
				IdolActivity.this, mVideoList,mFetcher);
		mListview.setAdapter(adapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.i(TAG, "onSaveInstanceState");
		// Copied into an ArrayList because putParcelableArrayList needs one, which also requires
		// VideoInfo to be Parcelable.
		ArrayList<VideoInfo> videoList = new ArrayList<VideoInfo>();
		videoList.addAll(mVideoList);
		outState.putParcelableArrayList("IdolActivity.mVideoList", videoList);
	}

	private void initPageFetch() {
		// The launching intent must carry extras holding "user"; for user "42" the base URL ends
		// in "user-42".
		Bundle bundle = getIntent().getExtras();
		String user = bundle.getString("user");
		String baseUrl = "http://m.video-site.example/mobile/apps/video_action-idolVideo_user-"
				+ user + "";
		mFetcher = new PageFetcher2(this, baseUrl);
		mVideoList = new ObservableList<VideoInfo>();
		// Without this registration fetch results would never reach mFetcherResponseHandler.
		mFetcher.registerObserver(mFetcherResponseHandler);
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptr_idol_work_list);
		mListview = mPullToRefreshListView.getRefreshableView();
		rlNetworkLoading = (RelativeLayout) findViewById(R.id.network_loading);
		rlNetworkLoadError = (RelativeLayout) findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlNetworkLoadError.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);
		mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_label));
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refreshing_label));
		// Passing (false, true) applies the pull label to the footer only, the layout used for
		// pull-up.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.footer_views_pull_label));
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Set before fetching so the response handler clears the old list and shows the
				// refresh toast.
				loadStatus = 1;
				mFetcher.fetch(true);
				showNetWorkLoading(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Status 0 makes the response handler append the next page instead of replacing
				// the list.
				loadStatus = 0;
				mFetcher.more(true);
			}
		});

	}

	private void initActionBar() {
		View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_customview_channel, null);
		ibtnBack = (ImageButton) actionBarView.findViewById(R.id.ibtn_back);
		ibtnRefresh = (ImageButton) actionBarView.findViewById(R.id.ibtn_refresh);
		ibtnSearch = (ImageButton) actionBarView.findViewById(R.id.ibtn_search);
		ibtnMenu = (ImageButton) actionBarView.findViewById(R.id.ibtn_more2);
		ibtnShare = (ImageButton) actionBarView.findViewById(R.id.ibtn_share);
		ibtnBack.setOnClickListener(this);
		ibtnRefresh.setOnClickListener(this);
		ibtnMenu.setOnClickListener(this);
		ibtnShare.setOnClickListener(this);
		ibtnSearch.setOnClickListener(this);
		TextView tvActionBarTitle = (TextView) actionBarView.findViewById(R.id.tv_title);
		tvActionBarTitle.setText(getString(R.string.idol_activity_actionbar_title));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Replaces both the list and the loading panel with the error panel and its retry button.
	 */
	private void showNetWorkErrorHint() {
		rlNetworkLoading.setVisibility(View.GONE);
		mPullToRefreshListView.setVisibility(View.GONE);
		rlNetworkLoadError.setVisibility(View.VISIBLE);
	}

	/**
	 * Status 3 toggles the full-screen loading panel, status 1 spins or stops the refresh icon,
	 * and 0 or 4 change nothing.
	 */
	private void showNetWorkLoading(boolean isLoading) {
		switch (loadStatus) {
			case 3:
				if (isLoading) {
					rlNetworkLoading.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setVisibility(View.GONE);
					rlNetworkLoadError.setVisibility(View.GONE);
				} else {
					rlNetworkLoading.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					rlNetworkLoadError.setVisibility(View.GONE);
				}
				break;
			case 1:
				if (isLoading) {
					ibtnRefresh.startAnimation(getRotateAnimation());
				} else {
					ibtnRefresh.clearAnimation();
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_back:
				finish();
				break;
			case R.id.ibtn_search:
				Intent intent = new Intent(this,SearchKeyWordActivity.class);
				startActivity(intent);
				break;
			case R.id.ibtn_more2:
				openOptionsMenu();
				break;
			case R.id.ibtn_refresh:
				// As a pull-down does, once a page is shown and nothing is loading.
				if (loadStatus == 4 && mVideoList.size() > 0) {
					loadStatus = 1;
					showNetWorkLoading(true);
					mFetcher.fetch(true);
				}
				break;
			case R.id.btn_retry:
				// Status 3 brings back the full loading panel and restarts from the first page.
				loadStatus = 3;
				showNetWorkLoading(true);
				mFetcher.fetch(true);
			default:
				break;
		}
	}

	/**
	 * One full turn around the view's center per second, linear and repeating until clearAnimation
	 * in showNetWorkLoading(false).
	 */
	private Animation getRotateAnimation() {
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		LinearInterpolator linear = new LinearInterpolator();
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(linear);
		return animation;
	}

	/**
	 * Returns null for a null or empty array, and also when a JSONException occurs midway, which
	 * discards any items already built.
	 */
	private ArrayList<VideoInfo> getDataFromJson(JSONArray json){
		try {
			if (json != null && json.length() > 0) {
				ArrayList<VideoInfo> list = new ArrayList<VideoInfo>(json.length());
				for (int i = 0; i < json.length(); i++) {
					JSONObject obj = (JSONObject) json.get(i);
					VideoInfo video = new VideoInfo(obj);
					list.add(video);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  null;
	}

	protected PageFetcher2.FetcherResponseHandler mFetcherResponseHandler = new PageFetcher2.FetcherResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Null or empty content shows the error panel on a first load, then ends the refresh
			// and resets loadStatus to 4.
			Logger.i(TAG, content);
			if (content != null && !"".equals(content)) {
				try {
					// The body must be a top-level JSON array; an object or malformed text goes to
					// the catch below.
					JSONArray json = new JSONArray(content);
					if(json.length() > 0){
						ArrayList<VideoInfo> items = getDataFromJson(json);
						if (items != null && items.size() > 0) {
							// Example: a pull-down returning 10 items empties the list, toasts
							// success and adds the 10; a pull-up returning 10 appends them and
							// then scrolls 250 px over 3000 ms to reveal the new rows.
							if (loadStatus == 1) {
								mVideoList.clear();
								Toast.makeText(IdolActivity.this,getResources().getString(R.string.refresh_success),Toast.LENGTH_SHORT).show();
							} else if (loadStatus == 3) {
								mVideoList.clear();
							}
							mVideoList.addAll(items);
							if (loadStatus == 0) {
								mListview.smoothScrollBy(250, 3000);
							}
						}
						// Hides the loading panel on a first load or stops the refresh icon on a
						// pull-down.
						showNetWorkLoading(false);
					}else{
						// An empty array means a first-load error, a failed refresh, or no further
						// page, by loadStatus.
						if (loadStatus == 3) {
							showNetWorkErrorHint();
						} else if (loadStatus == 1) {
							showNetWorkLoading(false);
							Toast.makeText(IdolActivity.this,getResources().getString(R.string.refresh_fail),Toast.LENGTH_SHORT).show();
						}else if(loadStatus == 0){
							Toast.makeText(IdolActivity.this,getString(R.string.loading_no_more_data),Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Only a first load shows the error panel on a parse failure.
					if (loadStatus == 3) {
						showNetWorkErrorHint();
					}
				}
			} else if (loadStatus == 3) {
				showNetWorkErrorHint();
			}
			// Runs on every path of onSuccess, so the gesture always ends and the refresh button
			// and later pulls are accepted again.
			mPullToRefreshListView.onRefreshComplete();
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Logger.i(TAG, "onFailure:" + content);
			// A first load shows the error panel; otherwise only a pull-down toasts, and the
			// loading indicator is cleared for the current status.
			if (loadStatus == 3) {
				showNetWorkErrorHint();
			} else {
				if (loadStatus == 1) {
					Toast.makeText(IdolActivity.this,getResources().getString(R.string.netword_error),Toast.LENGTH_SHORT).show();
				}
				showNetWorkLoading(false);
			}
			mPullToRefreshListView.onRefreshComplete();
			loadStatus = 4;
		}
	};

}
