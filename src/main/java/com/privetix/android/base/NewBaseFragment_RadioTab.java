/*
 * Shows one tab of videos, focus items and pinned ("stick") items in a pull-to-refresh staggered
 * grid. The data comes from a MyPageFetcher, whose replies arrive in mFetcherResponseHandler.
 * onCreate first fills the three observable lists from the page saved for this tab in
 * SharedPreferences, so onCreateView can show it at once and later fetch fresh data quietly. With
 * no usable saved page, onCreateView shows a loading panel and fetches. loadStatus carries the
 * kind of request in flight from its trigger (pull down, pull up, retry, refresh button, timer or
 * quiet fetch) to the reply handler, which uses it to choose how the lists and loading views
 * change and then resets it to 4. On a first-ever load only part of the videos may be shown, with
 * the rest held in allCacheVideoInfo for pull-up, and onDestroy writes the newest first page back
 * for the next start.
 */
package com.privetix.android.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privetix.android.Listener.GoToTopListner;
import com.privetix.android.R;
import com.privetix.android.activity.HistoryActivity;
import com.privetix.android.activity.MainActivity_RadioTab;
import com.privetix.android.activity.SearchKeyWordActivity;
import com.privetix.android.adapter.StaggeredAdapter;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.Information;
import com.privetix.android.entity.TabInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.MyPageFetcher;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.thirdParty.AdControler;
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

public class NewBaseFragment_RadioTab extends BaseSherlockFragment implements View.OnClickListener {

	private static final String TAG = "NewBaseFragment_RadioTab";

	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	/**

	 * 加载过程中时
	 */
	private RelativeLayout rlLoading;
	/**
	 * 网络加载数据失败时
	 */
	private RelativeLayout rlLoadingError;
	/**
	 * 顶部刷新按钮
	 */
	private ImageButton ibtnRefresh, ibtnMore, ibtnSearch, ibtnHistory;

	/**
	 * 重试按钮
	 */
	private Button btnRetryToRefresh;
	/**
	 * 是否进行界面刷新
	 */
	private boolean isRefresh;

	/**
	 * Started when the tab becomes hidden and cancelled when it is shown again or destroyed. After
	 * an hour its task sets isRefresh, so the next time the tab is shown it refetches.
	 */
	private Timer timer;

	ImageView loadingImage;

	protected StaggeredGridView mStaggeredGridView;
	protected ObservableList<VideoInfo> mVideoList;
	protected ObservableList<FocusInfo> mFocusInfoList;
	protected ObservableList<Information> mInformationList;

	protected StaggeredAdapter mStaggeredAdapter = null;

	protected MyPageFetcher mFetcher;

	protected String baseUrl;

	/**
	 * 0.加载更多<br>
	 * 1, 下翻刷新<br>
	 * 3.初始化加载<br>
	 * 4.加载完毕<br>
	 */
	public int loadStatus;

	/**
	 * Grid scroll state saved just before the adapter redraws an appended page and restored right
	 * after, so loading more keeps the user's position.
	 */
	private Parcelable gridViewState;

	/**
	 * Parsed from the tab's TabInfo. Type 1 pages from the local cache on pull-up instead of
	 * asking the server, and type 3 shows the game channel and hides the author layout.
	 */
	protected int tabType;

	/** The tab's id ends the keys of its cached page and first-time flag, so each tab keeps its own. */
	private String tabId;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle bundle = getArguments();
		// getArguments() must hold "isMainActivity" and a "tabInfo" parcelable, and tabInfo.type
		// must be a decimal integer or Integer.valueOf throws NumberFormatException.
		isMainActivity = bundle.getBoolean("isMainActivity");
		TabInfo tabInfo = bundle.getParcelable("tabInfo");
		tabType = Integer.valueOf(tabInfo.type);
		tabId = tabInfo.id;

		mFocusInfoList = new ObservableList<FocusInfo>();
		mInformationList = new ObservableList<Information>();
		mVideoList = new ObservableList<VideoInfo>();

		// Cuts the tab URL just before its last "appver" and appends this build's version and page
		// 1. For example, ".../list_appver-a1.0_page-3.html" with version name 2.1 becomes
		// ".../list_appver-a2.1_page-1.html". The URL must contain "appver": otherwise lastIndexOf
		// returns -1 and substring throws.
		baseUrl = tabInfo.url.substring(0, tabInfo.url.lastIndexOf("appver"));
		baseUrl += "appver-a" + DeviceManager.getVersionName(getActivity()) + "_page-1.html";

		mFetcher = new MyPageFetcher(baseUrl);
		// Registered before any fetch can start, so every reply later reaches
		// mFetcherResponseHandler.
		mFetcher.registerObserver(mFetcherResponseHandler);

		// Must run before onCreateView, which chooses between showing this saved data and an
		// initial fetch by whether lastFechedData is empty.
		getLastTimeData();
	}

	public boolean isFirstTimeLoad() {
		Context ct = getActivity();
		SharedPreferences sp = ct.getSharedPreferences(ct.getPackageName(), Context.MODE_PRIVATE);
		// Defaults to true, so a tab that has never stored the flag counts as loading for the
		// first time.
		return sp.getBoolean("isFirstTimeLoad_NewBaseFragment_RadioTab_" + tabId, true);
	}

	public void setIsFirstTimeLoad(boolean isFirstTime) {
		Context ct = getActivity();
		SharedPreferences sp = ct.getSharedPreferences(ct.getPackageName(), Context.MODE_PRIVATE);
		// commit() writes synchronously, so the flag is stored before the caller goes on.
		sp.edit().putBoolean("isFirstTimeLoad_NewBaseFragment_RadioTab_" + tabId, isFirstTime).commit();
	}

	/**
	 * Raw JSON of the page saved by the previous run. setAdapter reads it once to schedule a quiet
	 * refetch and then clears it.
	 */
	String lastFechedData = null;
	/**
	 * Newest first-page JSON seen. Each reply that is not an append is compared with it to skip
	 * unchanged data, and onDestroy saves it for the next run.
	 */
	String latestData = null;
	/**
	 * Videos already parsed but not yet shown. Pull-up moves them into mVideoList in batches on
	 * tab type 1; an append on a first load adds them before the new page.
	 */
	ArrayList<VideoInfo> allCacheVideoInfo = new ArrayList<VideoInfo>();
	/**
	 * When true, the refresh button opens the credits store and its spinner is never started.
	 */
	boolean isMainActivity= false;

	/**
	 * Restores this tab's saved page into the lists. The stick and focus lists are replaced only
	 * when the saved page has entries for them.
	 */
	private void getLastTimeData() {
		lastFechedData = getFechedData(getActivity(), "fetched_content_in_NewBaseFragment_RadioTab_" + tabId);
		// Starting from the saved page lets the first fetch recognise an unchanged reply and leave
		// the lists alone.
		latestData = lastFechedData;
		if (!TextUtils.isEmpty(lastFechedData)) {
			try {
				JSONObject obj = new JSONObject(lastFechedData);
				JSONArray videoJSONArray = obj.isNull("video") ? null : obj.getJSONArray("video");
				JSONArray focusJSONArray = obj.isNull("focus") ? null : obj.getJSONArray("focus");
				JSONArray stickJSONArray = obj.isNull("stick") ? null : obj.getJSONArray("stick");
				ArrayList<Information> tmp;
				if (stickJSONArray != null && stickJSONArray.length() > 0 && (tmp = getInfomationListFromJson(stickJSONArray)) != null && tmp.size() > 0) {
					mInformationList.clear();
					mInformationList.addAll(tmp);
				}
				ArrayList<FocusInfo> list;
				if ((list = getFocusListFromJson(focusJSONArray)) != null && list.size() > 0) {
					mFocusInfoList.clear();
					mFocusInfoList.addAll(list);
				}
				ArrayList<VideoInfo> items;

				if ((items = getDataFromJson(videoJSONArray)) != null && items.size() > 0) {

					mVideoList.clear();

					// Only more than 50 saved videos take the split path, because otherwise
					// firstLoadCnt equals the size. For example, 60 videos give firstLoadCnt 30;
					// since 60 > 30, the first 20 are shown and the rest are cached for pull-up.
					int firstLoadCnt = items.size() > 50 ? (items.size() / 2) : items.size();
					if (items.size() > firstLoadCnt) {
						allCacheVideoInfo.clear();
						allCacheVideoInfo.addAll(items);

						ArrayList<VideoInfo> tmp2 = new ArrayList<VideoInfo>();
						for (int i = 0; i < 20; i++) {
							tmp2.add(allCacheVideoInfo.get(i));
						}
						mVideoList.addAll(tmp2);
						allCacheVideoInfo.removeAll(tmp2);

					} else {
						mVideoList.addAll(items);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// With lastFechedData cleared, onCreateView starts an initial fetch instead of
				// treating the bad data as shown.
				lastFechedData = null;
			}

		}
	}

	/**
	 * Used when an initial load fails or returns nothing. It hides both the loading panel and the
	 * grid, so only the retry panel is visible.
	 */
	private void showNetWorkErrorHint() {
		rlLoading.setVisibility(View.GONE);
		mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);

	}

	/**
	 * Only two request kinds change views here. A pull-down (1) spins the refresh button, and the
	 * initial load (3) swaps the full-screen loading panel with the grid. Appends (0) rely on the
	 * pull-to-refresh footer, and quiet fetches (4) show nothing.
	 */
	protected void showLoading(boolean isLoading) {
		switch (loadStatus) {
		case 0:
			break;

		case 1:
			if (!isMainActivity && ibtnRefresh != null) {
				if (isLoading) {
					ibtnRefresh.startAnimation(getRotateAnimation());
				} else {
					ibtnRefresh.clearAnimation();
				}
			}
			break;

		case 3:
			if (isLoading) {
				rlLoading.setVisibility(View.VISIBLE);
				mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
				rlLoadingError.setVisibility(View.GONE);
			} else {
				rlLoading.setVisibility(View.GONE);
				mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
				rlLoadingError.setVisibility(View.GONE);
			}
			CommonUtils.showLoadingImage(loadingImage, isLoading);
			break;

		default:
			break;
		}

	}

	/**
	 * The grid and the loading and error panels are only bound here, so this must run before
	 * showLoading or a fetch reply touches them.
	 */
	protected void initView(View view) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) view.findViewById(R.id.ptr_staggereGridView_base);
		mStaggeredGridView = mPullToRefreshStaggeredGridView.getRefreshableView();

		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		loadingImage = (ImageView) rlLoading.findViewById(R.id.loading_image);

		rlLoadingError = (RelativeLayout) view.findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);

		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);

		mStaggeredGridView.setItemMargin(margin); // set the GridView margin

		mStaggeredGridView.setPadding(margin, 0, margin, 0); // have the margin

		mStaggeredGridView.setSelector(getResources().getDrawable(android.R.color.transparent));

		mPullToRefreshStaggeredGridView.setFilterTouchEvents(true);

		mPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {

				// loadStatus is set before fetch() so the reply handler sees the request as a
				// pull-down refresh.
				loadStatus = 1;
				mFetcher.fetch();
				showLoading(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {

				// Tabs other than type 1 ask the server for the next page. Type 1 only appends
				// what is left in allCacheVideoInfo and makes no request.
				if (tabType != 1) {
					loadStatus = 0;
					mFetcher.more();
				} else {
					// 从本地缓存中分批追加视频
					if (allCacheVideoInfo.size() > 0) {
						loadStatus = 0;

						if (allCacheVideoInfo.size() > 0) {
							// Takes batches of 10 while 15 or more remain. For example, 23 cached
							// videos give 10, leaving 13, which the next pull adds in full before
							// marking the first load done.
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
							Toast.makeText(getActivity(), getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
						}
					} else {
						setIsFirstTimeLoad(false);
						Toast.makeText(getActivity(), getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
					}
					// Called here because no fetch reply will arrive to end this pull.
					mPullToRefreshStaggeredGridView.onRefreshComplete();
				}

			}

		});

		ImageButton ibtnScrollToTop = (ImageButton) view.findViewById(R.id.ibtn_scroll_to_top);
		// The scroll-to-top button and the grid are handed to one GoToTopListner, which then
		// receives the grid's touch events.
		GoToTopListner mGoToTopListner = new GoToTopListner(getActivity(), ibtnScrollToTop, mStaggeredGridView);
		mStaggeredGridView.setOnTouchListener(mGoToTopListner);

	}

	/**
	 * Only logs the grid's first visible position and the video count.
	 */
	GoToTopListner.ScrollToEndListener scrollToEndListener = new GoToTopListner.ScrollToEndListener() {

		@Override
		public void onScrollToEnd() {
			Logger.e(TAG, "mStaggeredGridView.getFirstPosition() == " + mStaggeredGridView.getFirstPosition());
			Logger.i(TAG, "mVideoList.size() == " + mVideoList.size());
		}

	};
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView");

		view = inflater.inflate(R.layout.fragment_base, container, false);

		initView(view);

		// An empty lastFechedData means there is no usable saved page. If videos are already held,
		// the existing adapter is reused; otherwise the loading panel is shown and the initial
		// fetch (status 3) starts.
		if (TextUtils.isEmpty(lastFechedData)) {
			if (mVideoList.size() > 0) {
				mStaggeredGridView.setAdapter(mStaggeredAdapter);
				mStaggeredAdapter.notifyDataSetChanged();
			} else {
				loadStatus = 3;
				showLoading(true);
				mFetcher.fetch();
			}
		} else {
			// Saved data is shown straight away, and setAdapter then schedules the quiet refetch.
			showLoading(false);
			setAdapter();

		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");

	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Logger.i(TAG, "setUserVisibleHint visible");

			if (timer != null) {
				timer.cancel();
			}

			// Refetches only if the hour-long timer fired while the tab was hidden and no other
			// request is in flight (status 4).
			if (isRefresh && loadStatus == 4) {
				if (mVideoList != null) {
					loadStatus = 1;
					showLoading(true);
					mFetcher.fetch();
				}
				isRefresh = false;
			}

		} else {
			Logger.i(TAG, "setUserVisibleHint invisible");

			// 隐藏一小时后，再次可见时刷新
			if (timer != null) {
				timer.cancel();
			}
			// Any earlier timer was cancelled just above, so only one countdown runs at a time.
			timer = new Timer();
			timer.schedule(new RefreshTimerTask(), 60 * 60 * 1000);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnRefresh) {
			if (isMainActivity) {
				AdControler.getInstance().gotoCreditsStore(getActivity());
				return;
			}

			// A click while another request is still running is ignored.
			if (loadStatus == 4 && mVideoList != null) {
				loadStatus = 1;
				showLoading(true);
				mFetcher.fetch();
			}

		} else if (v == ibtnMore) {
			MainActivity_RadioTab.mSlidingMenu.toggle();
		} else if (v == btnRetryToRefresh) {
			// Retry repeats the initial load, so a second failure shows the error panel again.
			loadStatus = 3;
			showLoading(true);
			mFetcher.fetch();
		} else if (v == ibtnSearch) {
			Intent intent = new Intent(getActivity(), SearchKeyWordActivity.class);
			startActivity(intent);
		} else if (v == ibtnHistory) {
			Intent intent = new Intent(getActivity(), HistoryActivity.class);
			startActivity(intent);
		}
	}

	private class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's own thread and only sets the flag. The refetch itself happens in
			// setUserVisibleHint.
			isRefresh = true;
		}

	}

	/**
	 * Returns null for a null or empty array or when any element fails to parse, so callers treat
	 * null and empty alike. Each element must be a JSON object, or the cast throws
	 * ClassCastException.
	 */
	private ArrayList<VideoInfo> getDataFromJson(JSONArray array) {
		try {
			if (array != null && array.length() > 0) {
				ArrayList<VideoInfo> list = new ArrayList<VideoInfo>(array.length());
				for (int i = 0; i < array.length(); i++) {
					VideoInfo info = new VideoInfo((JSONObject) array.get(i));
					list.add(info);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same contract as getDataFromJson, applied to focus items.
	 */
	private ArrayList<FocusInfo> getFocusListFromJson(JSONArray focusArray) {
		Logger.e("spy", "focus == " + focusArray);

		try {
			if (focusArray != null && focusArray.length() > 0) {
				ArrayList<FocusInfo> list = new ArrayList<FocusInfo>(focusArray.length());
				for (int i = 0; i < focusArray.length(); i++) {
					FocusInfo info = new FocusInfo((JSONObject) focusArray.get(i));
					list.add(info);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void setAdapter() {

		// The adapter is built only once per grid. Later calls leave the existing adapter in
		// place, and it keeps reading the same observable lists.
		StaggeredAdapter adapter = (StaggeredAdapter) mStaggeredGridView.getAdapter();
		if (adapter == null) {
			mStaggeredAdapter = new StaggeredAdapter(getActivity(), mVideoList, mFocusInfoList, mInformationList, mFetcher);

			mStaggeredAdapter.setOnNotifyDataSetChangedListener(new StaggeredAdapter.INotifyDataSetChangedListener() {

				@Override
				public void beforeNotifyDataSetChanged() {
					// Only appends (status 0) save and restore the scroll position around a
					// redraw.
					if (loadStatus == 0) {
						onSaveStaggeredGridViewState();
					}
				}

				@Override
				public void afterNotifyDataSetChanged() {
					if (loadStatus == 0) {
						onRestoreStaggeredGridViewState();
					}
				}
			});

			mStaggeredAdapter.setOnGameChannelVisiabilityListener(new StaggeredAdapter.ISetGameChannelVisiabilityListener() {

				@Override
				public void setGameChannelVisiability(View view) {
					if (tabType == 1) {
						view.setVisibility(View.GONE);
					} else if (tabType == 3) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				}

			});

			mStaggeredAdapter.setOnAuthorLayoutVisiablityListener(new StaggeredAdapter.ISetAuthorLayoutVisiablityListener() {
				@Override
				public void setAuthorLayoutVisiablity(View view) {
					if (tabType == 3) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.VISIBLE);
					}
				}
			});

			// When the grid was filled from saved data, the adapter gets a listener that posts a
			// quiet fetch 3 seconds after all item views are obtained. Clearing lastFechedData
			// keeps later adapters from attaching it.
			if (lastFechedData != null) {
				mStaggeredAdapter.setOnAllViewGotListener(new StaggeredAdapter.IAllViewGotListener() {
					@Override
					public void onAllViewGot() {
						Logger.d(TAG, "onAllViewGot");
						mHandler.sendEmptyMessageDelayed(FETCH_QUIETKY, FETCH_DELAY_AFTER_LASTTIEMEDATA_LOAD);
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
	 * Bound to the looper of the thread that constructs the fragment. The isAdded check drops the
	 * quiet fetch if the fragment left its activity during the delay. Status 4 keeps the reply
	 * silent: an unchanged page is dropped, and a changed one replaces the lists without any
	 * spinner.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FETCH_QUIETKY && isAdded()) {
				loadStatus = 4;
				mFetcher.fetch();
			}
		};

	};

	/**
	 * 获取数据的回调
	 */
	protected MyPageFetcher.FetcherResponseHandler mFetcherResponseHandler = new MyPageFetcher.FetcherResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			Logger.i(TAG, content);
			if (!TextUtils.isEmpty(content)) {

				// For any request except an append, a reply equal to latestData means nothing
				// changed. The lists are left alone, and only a pull-down tells the user the
				// refresh succeeded.
				if (loadStatus != 0 && content.equals(latestData)) {
					if (loadStatus == 1 && isAdded()) {
						Toast.makeText(getActivity(), R.string.refresh_success, Toast.LENGTH_SHORT).show();
					}

					mPullToRefreshStaggeredGridView.onRefreshComplete();
					loadStatus = 4;
					return;
				}

				// Appended pages never replace latestData, so the page saved in onDestroy is
				// always a first page.
				if (loadStatus != 0 && isAdded()) {
					latestData = content;
				}

				// Parsing needs the activity for toasts and resources, so replies that arrive
				// after the fragment is detached are not applied.
				if (isAdded()) {
					getDataFromFetchedContent(content);
				}

			}
			// Every successful reply ends the pull gesture and marks the fragment idle (4), which
			// the refresh button and the visibility refresh both wait for.
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Logger.i(TAG, "onFailure:" + error.getMessage());
			if (isAdded()) {
				// A failed initial load shows the retry panel. Any other failure keeps the current
				// content and shows a toast only for a pull-down.
				if (loadStatus == 3) {
					showNetWorkErrorHint();
				} else {
					if (loadStatus == 1) {
						Toast.makeText(getActivity(), getResources().getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
					}

					showLoading(false);
				}
			}

			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

	};

	/**
	 * The caller checks that the array is non-null. Returns null if any element fails to parse.
	 */
	private ArrayList<Information> getInfomationListFromJson(JSONArray array) {
		Logger.e("spy", "stick == " + array);
		try {
			ArrayList<Information> list = new ArrayList<Information>(array.length());
			for (int i = 0; i < array.length(); i++) {
				Information info = new Information((JSONObject) array.get(i));
				list.add(info);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Applies a reply according to loadStatus. For videos, statuses 1, 3 and 4 clear the shown
	 * list and cache the whole reply, while an append (0) keeps both the list and the cache.
	 */
	protected void getDataFromFetchedContent(String content) {
		try {
			JSONObject obj = new JSONObject(content);
			JSONArray videoJSONArray = obj.isNull("video") ? null : obj.getJSONArray("video");
			JSONArray focusJSONArray = obj.isNull("focus") ? null : obj.getJSONArray("focus");
			JSONArray stickJSONArray = obj.isNull("stick") ? null : obj.getJSONArray("stick");
			boolean hasInfo = false, hasFocus = false, hasVideo = false;
			ArrayList<Information> tmp;
			if (stickJSONArray != null && stickJSONArray.length() > 0 && (tmp = getInfomationListFromJson(stickJSONArray)) != null && tmp.size() > 0) {
				mInformationList.clear();
				mInformationList.addAll(tmp);
				hasInfo = true;
			}
			ArrayList<FocusInfo> list;
			if ((list = getFocusListFromJson(focusJSONArray)) != null && list.size() > 0) {
				mFocusInfoList.clear();
				mFocusInfoList.addAll(list);
				hasFocus = true;
			}
			ArrayList<VideoInfo> items;

			if ((items = getDataFromJson(videoJSONArray)) != null && items.size() > 0) {

				if (loadStatus == 1) {
					allCacheVideoInfo.clear();
					allCacheVideoInfo.addAll(items);
					mVideoList.clear();

					Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();

				} else if (loadStatus == 3) {
					allCacheVideoInfo.clear();
					allCacheVideoInfo.addAll(items);
					mVideoList.clear();

				} else if (loadStatus == 4) {
					allCacheVideoInfo.clear();
					allCacheVideoInfo.addAll(items);
					mVideoList.clear();
				}

				// On a first-ever load, a reply of 12 or more videos is split for a new first
				// page: 6 are shown and the rest cached. For example, 30 videos on the initial
				// load show 6 and leave the other 24 for pull-up. An append adds any leftover
				// cache before the new videos.
				if (isFirstTimeLoad() && allCacheVideoInfo.size() > 0) {
					if (items.size() < 12) {
						mVideoList.addAll(items);
						allCacheVideoInfo.clear();
					} else if(loadStatus != 0) {
						int initLoadCnt = 6;
						ArrayList<VideoInfo> infos = new ArrayList<VideoInfo>();
						for (int i = 0; i < initLoadCnt; i++) {
							infos.add(allCacheVideoInfo.get(i));
						}
						mVideoList.addAll(infos);
						allCacheVideoInfo.removeAll(infos);
					} else {
						mVideoList.addAll(allCacheVideoInfo);
						mVideoList.addAll(items);
						allCacheVideoInfo.clear();
					}
				} else {
					// Once the first load is done, every video reply is shown in full and nothing
					// stays cached.
					mVideoList.addAll(items);
					allCacheVideoInfo.clear();
				}

				hasVideo = true;
			}

			// A reply with no stick, focus or video entries counts as a failure for the initial
			// load and a pull-down, and as the end of the data for an append.
			if (!hasInfo && !hasFocus && !hasVideo) {
				if (loadStatus == 3) {
					showNetWorkErrorHint();
				} else if (loadStatus == 1) {
					showLoading(false);
					Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
				} else if (loadStatus == 0) {
					Toast.makeText(getActivity(), getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
				}
			} else {
				setAdapter();
				showLoading(false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取旋转动画
	 */
	private Animation getRotateAnimation() {
		// Spins a full turn each second about the view's centre and repeats until showLoading
		// clears it.
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator linear = new LinearInterpolator();
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(linear);

		return animation;
	}

	public void onSaveStaggeredGridViewState() {
		gridViewState = mStaggeredGridView.onSaveInstanceState();
	}

	public void onRestoreStaggeredGridViewState() {
		// Restores the state saved by the last onSaveStaggeredGridViewState. The adapter listener
		// only calls this after a save in the same redraw.
		mStaggeredGridView.onRestoreInstanceState(gridViewState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// Saves latestData under this tab's key so the next onCreate can show it at once.
		saveFechedData(getActivity(), "fetched_content_in_NewBaseFragment_RadioTab_" + tabId, latestData);
		// The first-load flag stays set only while 20 or more videos remain cached. Otherwise
		// later fetches show whole replies.
		if (isFirstTimeLoad()) {
			if (allCacheVideoInfo.size() < 20) {
				setIsFirstTimeLoad(false);
			} else {
				setIsFirstTimeLoad(true);
			}
		}
	}

}
