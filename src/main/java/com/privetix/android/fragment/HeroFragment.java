/*
 * Shows hero entries from a tab's URL in a pull-to-refresh staggered grid, fetched through a page
 * fetcher whose replies all go to one handler. The loadStatus field, set before every fetch, tells
 * that handler whether to replace the list, append to it, or show an error panel or toast. The
 * hero list and the fetcher are created in onCreate, so they outlive view re-creation. While the
 * tab is hidden, a one-hour timer marks the data stale, and the next time the tab becomes visible
 * a refresh starts.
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
import com.privetix.android.adapter.StaggeredAdapterForHeroFragment;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.HeroInfo;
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

public class HeroFragment extends BaseSherlockFragment implements View.OnClickListener {

	
	private final static String TAG = "HeroFragment";

	protected StaggeredGridView mStaggeredGridView;
	
	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	protected StaggeredAdapterForHeroFragment mStaggeredAdapter = null;
	protected MyPageFetcher mFetcher;
	// 0: 加载更多, 1: 下拉刷新, 3: 首次加载, 4: 加载完成
	public int loadStatus;
	
	ImageView loadingImage;
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadingError;
	private Button btnRetryToRefresh;
	private boolean isRefresh;
	private Timer timer;
	private View view;
	/**
	 * Holds the grid state saved before a load-more rebinds the adapter, to be restored right
	 * after.
	 */
	private Parcelable gridViewState;
	
	protected String baseUrl;
	
	protected int tabType;
	/**
	 * Shared with the adapter, which reads its items; it is filled only by
	 * getDataFromFetchedContent.
	 */
	private ObservableList<HeroInfo> mHeroInfoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		TabInfo tabInfo = args.getParcelable("tabInfo");
		// Integer.valueOf throws NumberFormatException if the tab type string is not a decimal
		// integer.
		tabType = Integer.valueOf(tabInfo.type);
		
		// Cuts the URL at its last "appver" and appends "appver-a", the app version name and
		// "_page-1.html", so fetching always starts on page 1; a URL without "appver" makes
		// substring throw.
		baseUrl = tabInfo.url.substring(0, tabInfo.url.lastIndexOf("appver"));
		baseUrl += "appver-a" + DeviceManager.getVersionName(getActivity()) + "_page-1.html";
		
		mHeroInfoList = new ObservableList<HeroInfo>();
		
		mFetcher = new MyPageFetcher(baseUrl);
		mFetcher.registerObserver(mFetcherResponseHandler);
		// The default name is overwritten by the tab name right below.
		mPageName = "HeroFragment";
		if (null != tabInfo) {
			mPageName = tabInfo.name;
		}
	}
	
	private void showNetWorkErrorHint() {
		rlLoading.setVisibility(View.GONE);
		mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示加载视图
	 */
	protected void showLoading(boolean isShow) {
		// Views change only for the first load (3); refresh and load-more show progress through
		// the pull header.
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
		}
	}

	protected void initView(View view) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) view
				.findViewById(R.id.ptr_staggereGridView_base);
		mStaggeredGridView = mPullToRefreshStaggeredGridView.getRefreshableView();
		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		loadingImage = (ImageView) rlLoading.findViewById(R.id.loading_image);
		rlLoadingError = (RelativeLayout) view
				.findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlLoadingError
				.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);

		// Unlike the single-column feed, no column count is set here, so the grid keeps the count
		// from its layout or its default.
		int margin = getResources().getDimensionPixelSize(
				R.dimen.gridview_item_margin);
		mStaggeredGridView.setItemMargin(margin);
		mStaggeredGridView.setPadding(margin, 0, margin, 0);
		mStaggeredGridView.setSelector(getResources().getDrawable(
				android.R.color.transparent));

		mPullToRefreshStaggeredGridView.setFilterTouchEvents(true);
		mPullToRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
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
						// Requests the next page; with status 0 the result is appended and the
						// scroll position is kept by the adapter callbacks.
						loadStatus = 0;
						mFetcher.more();
					}
				});
		ImageButton ibtnScrollToTop = (ImageButton) view
				.findViewById(R.id.ibtn_scroll_to_top);
		mStaggeredGridView.setOnTouchListener(new GoToTopListner(getActivity(),
				ibtnScrollToTop, mStaggeredGridView));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView");

		view = inflater
				.inflate(R.layout.fragment_base_hero_frag, container, false);
		initView(view);
		// A list that is already filled means the view is being rebuilt; the adapter created
		// earlier by setAdapter is reattached, with no new fetch.
		if (mHeroInfoList.size() > 0) {
			mStaggeredGridView.setAdapter(mStaggeredAdapter);
			mStaggeredAdapter.notifyDataSetChanged();
		} else {
			// First load: the adapter is not bound yet, and setAdapter binds it once the response
			// has been parsed.
			loadStatus = 3;
			showLoading(true);
			mFetcher.fetch();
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
			// Fetches again only if the hour-long timer has fired and the last request has
			// finished (status 4).
			if (isRefresh
					&& (HeroFragment.this.loadStatus == 4)) {
				if (null != mHeroInfoList) {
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
			// One-shot delay of 3,600,000 ms; becoming visible first cancels it, and the flag
			// stays false.
			timer.schedule(new RefreshTimerTask(), 60 * 60 * 1000);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnRetryToRefresh) {
			// Retry restarts the first-load path: spinner shown, error panel hidden, page 1
			// fetched.
			loadStatus = 3;
			showLoading(true);
			mFetcher.fetch();
		}
	}

	private class RefreshTimerTask extends TimerTask {
		@Override
		public void run() {
			// Executes on the Timer thread, so it only raises the flag for the UI-thread
			// visibility callback to act on.
			isRefresh = true;
		}
	}

	private void setAdapter() {
		StaggeredAdapterForHeroFragment adapter = (StaggeredAdapterForHeroFragment) mStaggeredGridView
				.getAdapter();
		// Creates the adapter once; later calls do nothing, because appended items reach the grid
		// through the observable list.
		if (adapter == null) {
			mStaggeredAdapter = new StaggeredAdapterForHeroFragment(
					getActivity(), mHeroInfoList, mFetcher);
			mStaggeredAdapter.setOnNotifyDataSetChangedListener(new StaggeredAdapterForHeroFragment.INotifyDataSetChangedListener() {
				@Override
				public void beforeNotifyDataSetChanged() {
					// During load-more the grid state is saved before the rebind and restored
					// after it, so the user stays where they scrolled.
					if (loadStatus == 0) {// 加载更多时，保存GridView的状态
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

	protected MyPageFetcher.FetcherResponseHandler mFetcherResponseHandler = new MyPageFetcher.FetcherResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			if (content != null && !"".equals(content)) {
				getDataFromFetchedContent(content);
			} else if (loadStatus == 3) {
				showNetWorkErrorHint();
			}
			// Always clears the pull header and sets status 4, so another fetch can be started.
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Logger.i(TAG, "onFailure:" + error.getMessage());
			if (isAdded()) {
				// A first-load failure shows the retry panel; a refresh failure shows a toast; a
				// load-more failure only closes the header.
				if (loadStatus == 3) {
					showNetWorkErrorHint();
				} else {
					if (loadStatus == 1) {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.netword_error),
								Toast.LENGTH_SHORT).show();
					}
					showLoading(false);
				}
			}
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}
	};

	protected void getDataFromFetchedContent(String content) {
		try {
			JSONObject obj = new JSONObject(content);
			Log.i(TAG, "obj == " + obj);
			
			// A missing or null "data" entry is treated like an empty page.
			JSONArray herosArray = obj.isNull("data") ? null : obj
					.getJSONArray("data");
			
			if ((herosArray != null)
					&& (herosArray.length() > 0)) {
				ArrayList<HeroInfo> items = getDataFromJson(herosArray);
				if (items != null && items.size() > 0) {
					// Refresh and first load discard the old items; load-more keeps them and
					// appends the new page.
					if (loadStatus == 1) {
						mHeroInfoList.clear();
						if (isAdded()) {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.refresh_success),
									Toast.LENGTH_SHORT).show();
						}
					} else if (loadStatus == 3) {
						mHeroInfoList.clear();
					}
					mHeroInfoList.addAll(items);
				}
				// Binds the adapter after the first successful load, then hides the first-load
				// spinner.
				setAdapter();
				showLoading(false);
			} else if (isAdded()) {
				// An empty page gives the error panel on first load, a failure toast on refresh,
				// or a "no more data" toast on load-more.
				if( loadStatus == 3 ) {
					showNetWorkErrorHint();
				} else if( loadStatus == 1 ) {
					showLoading(false);
					Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail),
							Toast.LENGTH_SHORT).show();
				} else if( loadStatus == 0 ) {
					Toast.makeText(getActivity(),
							getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a first load reacts to unparsable JSON; otherwise the current list stays on
			// screen.
			if (loadStatus == 3) {
				showNetWorkErrorHint();
			}
		}
	}
	
	// 获取数据源
	private ArrayList<HeroInfo> getDataFromJson(JSONArray array) {
		// 反序列化json
		ArrayList<HeroInfo> list = new ArrayList<HeroInfo>();
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject returns null for entries that are not objects, so those are skipped,
			// and the result may be empty but is never null.
			JSONObject tmp = array.optJSONObject(i);
			if (tmp != null) {
				HeroInfo info = new HeroInfo(tmp);
				list.add(info);
			}
		}

		return list;
	}
	
	/**
	 * 保存StaggeredGridView状态
	 */
	public void onSaveStaggeredGridViewState() {
		gridViewState = mStaggeredGridView.onSaveInstanceState();
	}

	/**
	 * 恢复StaggeredGridView状态
	 */
	public void onRestoreStaggeredGridViewState() {
		mStaggeredGridView.onRestoreInstanceState(gridViewState);
	}
}
