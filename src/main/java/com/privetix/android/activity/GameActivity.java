/*
 * Shows one channel, passed in the launching intent as "choutiInfo", as a pull-to-refresh
 * staggered grid of video, focus and "stick" items. Content cached in shared preferences is shown
 * first, and then the page is fetched over the network. onCreate builds the page URL, parses the
 * cached JSON through getLastTimeData and starts MyPageFetcher. Its handler drops responses equal
 * to latestData and sends new ones to getDataFromFetchedContent, which fills the three observable
 * lists and calls setAdapter. The shared loadStatus field records which request is in flight and
 * drives list replacement, toasts and the loading views; on tab type 1, pulling up pages through
 * allCacheVideoInfo locally instead of fetching.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.Listener.GoToTopListner;
import com.privetix.android.R;
import com.privetix.android.adapter.StaggeredAdapter;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.Information;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.MyPageFetcher;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.view.MyActionBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends BaseSherlockActivity implements
		View.OnClickListener {
	private static final String TAG = "GameActivity";

	/**
	 * These three lists are handed to StaggeredAdapter in setAdapter, so later parses change what
	 * the grid shows by clearing and refilling these same objects, not by replacing them.
	 */
	protected ObservableList<VideoInfo> mVideoList;
	protected ObservableList<FocusInfo> mFocusInfoList;
	protected ObservableList<Information> mInformationList;
	protected MyPageFetcher mFetcher;
	protected StaggeredGridView mStaggeredGridView;
	protected StaggeredAdapter mStaggeredAdapter = null;
	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	protected int tabType;
	/**
	 * Holds the grid's saved state between the adapter's before and after notify callbacks while
	 * more items are being loaded.
	 */
	private Parcelable gridViewState;
	private RelativeLayout rlLoading;
	ImageView loadingImage;
	private RelativeLayout rlLoadingError;
	private Button btnRetryToRefresh;

	// 0: loading more, 1: pull to refresh, 3: first loading, 4: idle
	public int loadStatus;

	/**
	 * lastFechedData holds the cached JSON until the first adapter is built with it. latestData is
	 * the last page-one content seen, and a response equal to it is not parsed again.
	 */
	String lastFechedData = null;
	String latestData = null;
	/**
	 * Videos already parsed but not yet shown; pulling up on tab type 1 moves them into mVideoList
	 * in batches.
	 */
	ArrayList<VideoInfo> allCacheVideoInfo = new ArrayList<VideoInfo>();

	protected String baseUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must hold "choutiInfo", and its type must be an integer string, or
		// Integer.valueOf throws NumberFormatException.
		ChoutiInfo choutiInfo = getIntent().getExtras().getParcelable(
				"choutiInfo");
		tabType = Integer.valueOf(choutiInfo.type);
		mFocusInfoList = new ObservableList<FocusInfo>();
		mInformationList = new ObservableList<Information>();
		mVideoList = new ObservableList<VideoInfo>();
		// Cuts the URL just before its last "appver" and appends the app version and page 1; for
		// example, ".../list_appver-a1_page-3.html" becomes
		// ".../list_appver-a<version>_page-1.html". A URL without "appver" makes lastIndexOf
		// return -1, and substring then throws.
		baseUrl = choutiInfo.url.substring(0,
				choutiInfo.url.lastIndexOf("appver"));
		baseUrl = baseUrl + "appver-a" + DeviceManager.getVersionName(this)
				+ "_page-1.html";

		initActionBar();
		RelativeLayout view = (RelativeLayout) View.inflate(this,
				R.layout.fragment_base, null);
		initView(view);
		// Must follow initView, because it may call setAdapter, which uses mStaggeredGridView. It
		// must also precede the loadStatus choice below, which depends on the lastFechedData it
		// sets.
		getLastTimeData();
		addContentView(view);
		hasFragment = false;
		mPageName = "GameActivity_" + choutiInfo.name;
		
		// With no cache the request counts as a first load (3), which shows the full-screen
		// spinner; with a cache it runs as idle (4), so the cached grid stays visible.
		if (TextUtils.isEmpty(lastFechedData)) {
			// no cached data from last time
			loadStatus = 3;
			showLoading(true);
		} else {
			loadStatus = 4;
		}
		mFetcher = new MyPageFetcher(baseUrl);
		mFetcher.registerObserver(mFetcherResponseHandler);
		mFetcher.fetch();
	}

	protected MyPageFetcher.FetcherResponseHandler mFetcherResponseHandler = new MyPageFetcher.FetcherResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			Logger.i(TAG, content);
			if (!TextUtils.isEmpty(content)) { // got data
				// An unchanged page-one response is not parsed. A pull-to-refresh still reports
				// success, and the refresh indicator is closed before returning.
				if (loadStatus != 0
						&& content.equals(latestData)) {
					if (loadStatus == 1)
						Toast.makeText(GameActivity.this,
								R.string.refresh_success, Toast.LENGTH_SHORT)
								.show();
					mPullToRefreshStaggeredGridView.onRefreshComplete();

					loadStatus = 4;
					return;
				}

				// Load-more responses are not stored, so the next refresh is still compared with
				// the last page-one content.
				if (loadStatus != 0) {
					latestData = content;
				}

				getDataFromFetchedContent(content);
			}

			// Empty content skips parsing but still ends the refresh and the first-load spinner.
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			showLoading(false);
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Logger.i(TAG, "onFailure:" + error.getMessage());
			// Only a failed first load swaps in the error panel. A failed pull-to-refresh shows a
			// toast, and other failures end quietly.
			if (loadStatus == 3) {
				Logger.i(TAG, "iiiiii");

				showNetWorkErrorHint();
			} else {
				Logger.d(TAG, "ddddddddddd");

				if (loadStatus == 1) {
					Logger.e(TAG, "eeeeeeeee");
					Toast.makeText(
							GameActivity.this,
							getResources().getString(
									com.privetix.android.R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				}
				showLoading(false);
			}

			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

	};

	/**
	 * Reads the "video", "focus" and "stick" arrays; a missing or null key gives null. Stick and
	 * focus lists are replaced only when the new list is non-empty, so an empty response keeps the
	 * old ones.
	 */
	protected void getDataFromFetchedContent(String content) {
		try {
			JSONObject obj = new JSONObject(content);
			Logger.d(TAG, "obj == " + obj);

			JSONArray videoJSONArray = obj.isNull("video") ? null : obj
					.getJSONArray("video");
			JSONArray focusJSONArray = obj.isNull("focus") ? null : obj
					.getJSONArray("focus");
			JSONArray stickJSONArray = obj.isNull("stick") ? null : obj
					.getJSONArray("stick");

			if (stickJSONArray != null && stickJSONArray.length() > 0) {
				ArrayList<Information> tmp = CommonUtils
						.getInfomationListFromJson(stickJSONArray);
				if (tmp != null && tmp.size() > 0) {
					mInformationList.clear();
					mInformationList.addAll(tmp);
				}
			}

			ArrayList<FocusInfo> list = CommonUtils
					.getFocusListFromJson(focusJSONArray);

			if (list != null && list.size() > 0) {
				mFocusInfoList.clear();
				mFocusInfoList.addAll(list);
			}
			ArrayList<VideoInfo> items = CommonUtils
					.getVideoListFromJson(videoJSONArray);

			// For statuses 1, 3 and 4 the new items replace both the cache and the shown list;
			// status 0 (load more) keeps both, so the items are appended.
			if (items != null && items.size() > 0) {
				if (loadStatus == 1) {
					allCacheVideoInfo.clear();
					allCacheVideoInfo.addAll(items);
					mVideoList.clear();
					Toast.makeText(this,
							getResources().getString(R.string.refresh_success),
							Toast.LENGTH_SHORT).show();
				} else if (loadStatus == 3) {
					allCacheVideoInfo.clear();
					allCacheVideoInfo.addAll(items);
					mVideoList.clear();
				} else if (loadStatus == 4) {
					allCacheVideoInfo.clear();
					allCacheVideoInfo.addAll(items);
					mVideoList.clear();
				}

				// While the first-time flag is set, refreshes hold items back. For example, 30 new
				// items show 6 and leave 24 in the cache for pulling up, while 8 items are all
				// shown and the cache is emptied.
				if (isFirstTimeLoad() && allCacheVideoInfo.size() > 0) {
					if (items.size() < 12) {
						mVideoList.addAll(items);
						allCacheVideoInfo.clear();
					} else if (loadStatus != 0) {
						ArrayList<VideoInfo> infos = new ArrayList<VideoInfo>();
						// The guard of at least 12 items ensures the first six exist. removeAll
						// then drops every cached element equal to one of them.
						for (int i = 0; i < 6; i++) {
							infos.add(allCacheVideoInfo.get(i));
						}
						mVideoList.addAll(infos);
						allCacheVideoInfo.removeAll(infos);
					} else {
						mVideoList.addAll(items);
					}
				} else {
					mVideoList.addAll(items);
					allCacheVideoInfo.clear();
				}
			}

			setAdapter();
			showLoading(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only while loadStatus is 0, so appended items do not move the grid away from where
	 * the user scrolled.
	 */
	public void onSaveStaggeredGridViewState() {
		gridViewState = mStaggeredGridView.onSaveInstanceState();
	}

	public void onRestoreStaggeredGridViewState() {
		mStaggeredGridView.onRestoreInstanceState(gridViewState);
	}

	/**
	 * Builds the adapter only once; later calls do nothing, because the adapter keeps the same
	 * list objects that later parses refill.
	 */
	private void setAdapter() {
		Logger.d(TAG, "setAdapter");

		StaggeredAdapter adapter = (StaggeredAdapter) mStaggeredGridView
				.getAdapter();
		if (adapter == null) {
			mStaggeredAdapter = new StaggeredAdapter(GameActivity.this,
					mVideoList, mFocusInfoList, mInformationList, mFetcher);

			mStaggeredAdapter
					.setOnNotifyDataSetChangedListener(new StaggeredAdapter.INotifyDataSetChangedListener() {

						@Override
						public void beforeNotifyDataSetChanged() {
							if (loadStatus == 0)
								onSaveStaggeredGridViewState();
						}

						@Override
						public void afterNotifyDataSetChanged() {
							if (loadStatus == 0)
								onRestoreStaggeredGridViewState();
						}
					});

			mStaggeredAdapter
					.setOnGameChannelVisiabilityListener(new StaggeredAdapter.ISetGameChannelVisiabilityListener() {

				@Override
				public void setGameChannelVisiability(View gameChannelLayout) {
					// The game channel view is always made visible.
					gameChannelLayout.setVisibility(View.VISIBLE);
					
				}
			});
			

			mStaggeredAdapter
					.setOnAuthorLayoutVisiablityListener(new StaggeredAdapter.ISetAuthorLayoutVisiablityListener() {

						@Override
						public void setAuthorLayoutVisiablity(View authorLayout) {
							// The author layout is always made visible.
							authorLayout.setVisibility(View.VISIBLE);
						}
					});

			// When cached data seeded the grid, a quiet fetch is scheduled 3000 ms after the
			// adapter reports all views. Clearing lastFechedData here leaves the listener
			// registered only for this first adapter.
			if (lastFechedData != null) {// 先加载lastfechedData
				mStaggeredAdapter
						.setOnAllViewGotListener(new StaggeredAdapter.IAllViewGotListener() {

							@Override
							public void onAllViewGot() {
								Logger.d(TAG, "onAllViewGot");

								mHandler.sendEmptyMessageDelayed(
										FETCH_QUIETKY,
										FETCH_DELAY_AFTER_LASTTIEMEDATA_LOAD);
							}
						});
				lastFechedData = null;
			}

			mStaggeredGridView.setAdapter(mStaggeredAdapter);
		}
	}

	final int FETCH_DELAY_AFTER_LASTTIEMEDATA_LOAD = 3000;
	final int FETCH_QUIETKY = 9999;
	/**
	 * FETCH_QUIETKY sets loadStatus to 4 before fetching. The response is then handled as idle: no
	 * toast, and showLoading does nothing.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == FETCH_QUIETKY) {
				loadStatus = 4;
				mFetcher.fetch();
			}
		};

	};

	@Override
	protected void onDestroy() {
		// Removes a pending quiet fetch so it cannot start after the activity is destroyed.
		mHandler.removeMessages(FETCH_QUIETKY);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	private void showNetWorkErrorHint() {
		rlLoading.setVisibility(View.GONE);
		mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Reads from the preferences file named after the package and returns null when the key is
	 * absent.
	 */
	public  String getFechedData( Context ct,String key) {
		SharedPreferences sp = ct.getSharedPreferences(ct.getPackageName(),
				Context.MODE_PRIVATE);
		String fetched = sp.getString(key, null);

		return fetched;
	}
	
	/**
	 * Seeds the lists from the cached JSON and builds the adapter before any network response
	 * arrives.
	 */
	private void getLastTimeData() {
		lastFechedData = getFechedData(this, "fetched_content_in_NewBaseFragment_RadioTab");
		latestData = lastFechedData;
		if (!TextUtils.isEmpty(lastFechedData)) {
			try {
				JSONObject obj;
				JSONArray videoJSONArray;
				JSONArray focusJSONArray;
				JSONArray stickJSONArray;
				obj = new JSONObject(lastFechedData);
				videoJSONArray = obj.isNull("video") ? null : obj
						.getJSONArray("video");
				focusJSONArray = obj.isNull("focus") ? null : obj
						.getJSONArray("focus");
				stickJSONArray = obj.isNull("stick") ? null : obj
						.getJSONArray("stick");

				if (stickJSONArray != null && stickJSONArray.length() > 0) {
					ArrayList<Information> tmp = CommonUtils
							.getInfomationListFromJson(stickJSONArray);
					if (tmp != null && tmp.size() > 0) {
						mInformationList.clear();
						mInformationList.addAll(tmp);
					}
				}

				ArrayList<FocusInfo> list = CommonUtils
						.getFocusListFromJson(focusJSONArray);

				if (list != null && list.size() > 0) {
					mFocusInfoList.clear();
					mFocusInfoList.addAll(list);
				}
				ArrayList<VideoInfo> items = CommonUtils
						.getVideoListFromJson(videoJSONArray);

				if (items != null && items.size() > 0) {
					mVideoList.clear();
					// Items are split only when there are more than 50. For example, 60 items give
					// count 30, so 20 are shown and 40 are cached; 50 items give count 50 and are
					// all shown.
					int count = items.size()>50?items.size()/2:items.size();
					if (items.size() > count) {
						allCacheVideoInfo.clear();
						allCacheVideoInfo.addAll(items);
						ArrayList<VideoInfo> tmp = new ArrayList<VideoInfo>();
						for (int i = 0; i < 20; i++) {
							tmp.add(allCacheVideoInfo.get(i));
						}
						mVideoList.addAll(tmp);
						allCacheVideoInfo.removeAll(tmp);
					}else{
						mVideoList.addAll(items);
					}
				}
				setAdapter();
			} catch (JSONException e) {
				e.printStackTrace();
				// A cache that fails to parse is treated as no cache, so onCreate falls back to
				// the first-load spinner.
				lastFechedData = null;
			}

		}

	}

	
	protected void initView(View view) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) view
				.findViewById(R.id.ptr_staggereGridView_base);
		mStaggeredGridView = mPullToRefreshStaggeredGridView.getRefreshableView();

		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		loadingImage = (ImageView) rlLoading.findViewById(R.id.loading_image);

		rlLoadingError = (RelativeLayout) view.findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);
		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		mStaggeredGridView.setItemMargin(margin);
		mStaggeredGridView.setPadding(margin, 0, margin, 0);
		mStaggeredGridView.setSelector(getResources().getDrawable(
				android.R.color.transparent));
		mPullToRefreshStaggeredGridView.setFilterTouchEvents(true);
		// Pulling down marks the request as a refresh (1) and refetches page one. Pulling up
		// either asks the fetcher for more or serves cached videos.
		mPullToRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {// 下拉刷新
						loadStatus = 1;
						mFetcher.fetch();
						showLoading(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {// 上拉加载
						// Tabs other than type 1 fetch the next page with more(). Type 1 needs no
						// network, so it closes the refresh indicator itself at the end of this
						// branch.
						if (tabType != 1) {
							loadStatus = 0;
							mFetcher.more();
						} else {
							if (allCacheVideoInfo.size() > 0 ) {
								loadStatus = 0;
								if (allCacheVideoInfo.size() > 0) {
									// Shows 10 cached videos while at least 15 remain; otherwise
									// it shows the rest and clears the first-time flag. For
									// example, a cache of 24 shows 10 and then 14 on the next
									// pull.
									if (allCacheVideoInfo.size() >= 15) {
										ArrayList<VideoInfo> infos = new ArrayList<VideoInfo>();
										for (int i = 0; i < 10; i++) {
											infos.add(allCacheVideoInfo.get(i));
										}
										mVideoList.addAll(infos);
										allCacheVideoInfo.removeAll(infos);
									} else {
										mVideoList.addAll(allCacheVideoInfo);
										setIsFirstTimeLoad(false);
										allCacheVideoInfo.clear();
									}

									Toast.makeText(GameActivity.this,
											getString(R.string.refresh_success),
											Toast.LENGTH_SHORT).show();
								}else{
									// 视为没有更多数据了
									Toast.makeText(GameActivity.this,
											getString(R.string.loading_no_more_data),
											Toast.LENGTH_SHORT).show();
								}

							} else {
								setIsFirstTimeLoad(false);
								Toast.makeText(GameActivity.this,
										getString(R.string.loading_no_more_data),
										Toast.LENGTH_SHORT).show();
							}

							mPullToRefreshStaggeredGridView.onRefreshComplete();

						}

					}
				});

		ImageButton ibtnScrollToTop = (ImageButton) view
				.findViewById(R.id.ibtn_scroll_to_top);
		GoToTopListner mGoToTopListner = new GoToTopListner(this,
				ibtnScrollToTop, mStaggeredGridView);
		mStaggeredGridView.setOnTouchListener(mGoToTopListner);

	}
	
	/**
	 * The flag defaults to true when unset. Once it is cleared, getDataFromFetchedContent shows
	 * whole responses instead of holding items back.
	 */
	public  boolean  isFirstTimeLoad() {
		SharedPreferences sp = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		return sp.getBoolean("isFirstTimeLoad_NewBaseFragment_RadioTab", true);
	}
	public  void setIsFirstTimeLoad(boolean isFirstTime) {
		SharedPreferences sp = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		sp.edit().putBoolean("isFirstTimeLoad_NewBaseFragment_RadioTab", isFirstTime).commit();
	}
	
	
	/**
	 * Acts only during a first load (status 3); for other statuses the visible views are left as
	 * they are.
	 */
	protected void showLoading(boolean show) {
		switch (loadStatus) {
		case 3:
			if (show) {
				rlLoading.setVisibility(View.VISIBLE);
				mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
				rlLoadingError.setVisibility(View.GONE);
			} else {
				rlLoading.setVisibility(View.GONE);
				mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
				rlLoadingError.setVisibility(View.GONE);
			}
			CommonUtils.showLoadingImage(loadingImage, show);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Replaces the standard action bar content with a custom view titled "test".
	 */
	private void initActionBar() {
		MyActionBarView customView = new MyActionBarView(this);
		customView.setTitle("test");
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}

}
