/*
 * Shows a single-column, pull-to-refresh list of live-show entries loaded through a MyPageFetcher
 * built from the tab's URL. Pulling down, tapping retry and the stale check on becoming visible
 * call fetch, and pulling up calls more. Every response reaches mFetcherResponseHandler, which
 * parses the "zhibo" array into mLiveShowInfoList. loadStatus is set before each call and reset to
 * 4 after each response. It decides whether the list is cleared, whether the grid's scroll state
 * is saved around a notify, and which toast or panel appears. The list, the fetcher and the
 * adapter are fields that survive re-creation of the view.
 */
package com.privetix.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privetix.android.Listener.GoToTopListner;
import com.privetix.android.R;
import com.privetix.android.adapter.StaggeredAdapterForLiveShowFragment;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.LiveShowInfo;
import com.privetix.android.entity.TabInfo;
import com.privetix.android.http.MyPageFetcher;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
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

/**
 * 直播
 *
 */
public class LiveShowFragment extends BaseSherlockFragment implements View.OnClickListener {
	private static final String TAG = "LiveShowFragment";

	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	protected StaggeredGridView mStaggeredGridView;
	private RelativeLayout rlLoading;
	ImageView loadingImage;
	private RelativeLayout rlLoadingError;
	private Button btnRetryToRefresh;
	private boolean isRefresh;
	private Timer timer;

	protected ObservableList<LiveShowInfo> mLiveShowInfoList;
	protected StaggeredAdapterForLiveShowFragment mStaggeredAdapter = null; // 瀑布流adapter
	protected MyPageFetcher mFetcher;
	// 0: load more, 1: refresh, 3: initial load, 4: finished
	public int loadStatus;
	TabInfo mTabInfo;
	protected String baseUrl;
	private Parcelable gridViewState;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The list and the fetcher are only built when arguments are supplied, and onCreateView
		// relies on both.
		Bundle arg = getArguments();
		if (arg != null) {
			mTabInfo = (TabInfo) arg.getParcelable("tabInfo");
			// The tab URL must contain "appver", because lastIndexOf returns -1 otherwise and
			// substring throws. Everything before the last "appver" is kept, then "appver-a", the
			// app's version name and "_page-1.html" are appended.
			baseUrl = mTabInfo.url.substring(0, mTabInfo.url.lastIndexOf("appver"));
			baseUrl += "appver-a" + DeviceManager.getVersionName(getActivity()) + "_page-1.html";
			mLiveShowInfoList = new ObservableList<LiveShowInfo>();
			mFetcher = new MyPageFetcher(baseUrl);
			// Registered once, so every fetch or more result, in any mode, arrives at this single
			// handler.
			mFetcher.registerObserver(mFetcherResponseHandler);
		}

		if (mTabInfo != null) {
			mPageName = mTabInfo.name;
		} else {
			mPageName = "LiveShowFragment";
		}
	}

	private void showNetWorkErrorHint() {
		rlLoading.setVisibility(View.GONE);
		mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the initial-load status 3 changes anything here; calls made during a refresh have no
	 * visible effect.
	 */
	protected void showLoading(boolean isShow) {
		switch (loadStatus) {
		case 3:
			if (isShow) {
				rlLoading.setVisibility(View.VISIBLE);
				CommonUtils.showLoadingImage(loadingImage, isShow);
				mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
				rlLoadingError.setVisibility(View.GONE);
			} else {
				rlLoading.setVisibility(View.GONE);
				CommonUtils.showLoadingImage(loadingImage, isShow);
				mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
				rlLoadingError.setVisibility(View.GONE);
			}
			break;
		default:
			break;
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
		mStaggeredGridView.setColumnCount(1);
		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		mStaggeredGridView.setItemMargin(margin);
		mStaggeredGridView.setPadding(margin, 0, margin, 0);
		mStaggeredGridView.setSelector(getResources().getDrawable(android.R.color.transparent));
		mPullToRefreshStaggeredGridView.setFilterTouchEvents(true);
		// Each callback sets loadStatus before calling the fetcher, because the handler reads it
		// when the response comes in. Status 1 clears and replaces the list; status 0 appends and
		// keeps the scroll position.
		mPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				loadStatus = 1;
				mFetcher.fetch();
				showLoading(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				loadStatus = 0;
				mFetcher.more();
			}
		});

		ImageButton ibtnScrollToTop = (ImageButton) view.findViewById(R.id.ibtn_scroll_to_top);
		// The grid's touch listener drives the scroll-to-top button.
		mStaggeredGridView.setOnTouchListener(new GoToTopListner(getActivity(), ibtnScrollToTop, mStaggeredGridView));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView");
		view = inflater.inflate(R.layout.fragment_base, container, false);
		initView(view);
		// If the list already holds entries, they are rebound without a network call. Otherwise
		// the initial load starts, and setAdapter below attaches an adapter to the still-empty
		// list so fetched items appear once it fills.
		if (mLiveShowInfoList.size() > 0) {
			mStaggeredGridView.setAdapter(mStaggeredAdapter);
			mStaggeredAdapter.notifyDataSetChanged();
		} else {
			loadStatus = 3;
			showLoading(true);
			mFetcher.fetch();
		}
		setAdapter();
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
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Logger.i(TAG, "setUserVisibleHint visible");
			if (timer != null) {
				timer.cancel();
			}
			// Same stale-data rule as in the hidden branch: a refresh runs only after an hour
			// hidden with no request pending, and the flag is cleared either way.
			if (isRefresh && loadStatus == 4) {
				if (mLiveShowInfoList != null) {
					loadStatus = 1;
					showLoading(true);
					mFetcher.fetch();
				}
				isRefresh = false;
			}
		} else {
			Logger.i(TAG, "setUserVisibleHint invisible");
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// 1000 * 60 * 60 ms is one hour; the previous Timer is cancelled first.
			timer.schedule(new RefreshTimerTask(), 1000 * 60 * 60);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnRetryToRefresh) {
			loadStatus = 3;
			showLoading(true);
			mFetcher.fetch();
		}
	}

	private class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			isRefresh = true;
		}
	}

	/**
	 * Returns null on any JSONException, so one bad element throws away the whole page.
	 */
	private ArrayList<LiveShowInfo> getDataFromJson(JSONArray array) {
		try {
			ArrayList<LiveShowInfo> liveShowInfos = new ArrayList<LiveShowInfo>(array.length());
			for (int i = 0; i < array.length(); i++) {
				LiveShowInfo info = new LiveShowInfo((JSONObject) array.get(i));
				liveShowInfos.add(info);
			}
			return liveShowInfos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the adapter only when the grid has none, sharing the same list and fetcher. Its
	 * listener saves the grid state before a notify and restores it afterwards, but only while
	 * loading more.
	 */
	private void setAdapter() {
		StaggeredAdapterForLiveShowFragment adapter = (StaggeredAdapterForLiveShowFragment) mStaggeredGridView
				.getAdapter();
		if (adapter == null) {
			mStaggeredAdapter = new StaggeredAdapterForLiveShowFragment(getActivity(), mLiveShowInfoList, mFetcher);

			mStaggeredAdapter.setOnNotifyDataSetChangedListener(new StaggeredAdapterForLiveShowFragment.INotifyDataSetChangedListener() {

				@Override
				public void beforeNotifyDataSetChanged() {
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
			mStaggeredGridView.setAdapter(mStaggeredAdapter);
			mStaggeredAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Empty content only shows the error panel on the initial load. onRefreshComplete runs on
	 * every outcome so the pull header always closes, and loadStatus returns to 4.
	 */
	protected MyPageFetcher.FetcherResponseHandler mFetcherResponseHandler = new MyPageFetcher.FetcherResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			Logger.i(TAG, content);
			if (content != null && !"".equals(content)) {
				getDataFromFetchedContent(content);
			} else if (loadStatus == 3) {
				showNetWorkErrorHint();
			}
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Logger.i(TAG, "onFailure:" + error.getMessage());
			if (isAdded()) {
				if (loadStatus == 3) {
					showNetWorkErrorHint();
				} else {
					if (loadStatus == 1) {
						Toast.makeText(getActivity(), getResources().getString(R.string.netword_error),
								Toast.LENGTH_SHORT).show();
					}
					showLoading(false);
				}
			}
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

	};

	/**
	 * Expects a JSON object holding a "zhibo" array. A refresh or initial load clears the list
	 * first, while load more appends: with 20 items shown, a 10-item pull-up gives 30 and a
	 * 10-item pull-down gives 10.
	 */
	protected void getDataFromFetchedContent(String content) {
		try {
			JSONObject jobj = new JSONObject(content);
			Log.e("LiveShowInfo", "obj == " + jobj);
			JSONArray ja = null;
			if (!jobj.isNull("zhibo")) {
				ja = jobj.getJSONArray("zhibo");
			}

			if (ja != null && ja.length() > 0) {
				ArrayList<LiveShowInfo> list = getDataFromJson(ja);
				// An empty or failed parse leaves the list untouched, yet setAdapter and
				// showLoading still run.
				if (list != null && list.size() > 0) {
					if (loadStatus == 1) {
						mLiveShowInfoList.clear();
						if (isAdded()) {
							Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success),
									Toast.LENGTH_SHORT).show();
						}
					} else if (loadStatus == 3) {
						mLiveShowInfoList.clear();
					}
					mLiveShowInfoList.addAll(list);
				}
				setAdapter();
				showLoading(false);
			} else if (isAdded()) {
				if (loadStatus == 3) {
					showNetWorkErrorHint();
				} else if (loadStatus == 1) {
					showLoading(false);
					Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT)
							.show();
				} else if (loadStatus == 0) {
					Toast.makeText(getActivity(), getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error only shows anything on the initial load; in the other modes the list
			// and views stay as they were.
			if (loadStatus == 3) {
				showNetWorkErrorHint();
			}
		}
	}

	public void onSaveStaggeredGridViewState() {
		// Holds the state between the adapter's before- and after-notify callbacks.
		gridViewState = mStaggeredGridView.onSaveInstanceState();
	}

	public void onRestoreStaggeredGridViewState() {
		mStaggeredGridView.onRestoreInstanceState(gridViewState);
	}
}
