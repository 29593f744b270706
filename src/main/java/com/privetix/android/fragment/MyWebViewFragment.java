/*
 * Displays a single-column, pull-to-refresh staggered grid of StarInfo entries built from JSON
 * pages that a PageFetcher downloads. onCreate creates the shared mStarList and the fetcher, and
 * registers mFetcherResponseHandler before any request can be made. onCreateView then finds the
 * views and attaches a single adapter over mStarList. Pull-down, the retry button and the
 * visibility check in setUserVisibleHint call fetch, and pull-up calls more; each sets loadStatus
 * first. The response callbacks and getDataFromFetchedContent read loadStatus to decide whether to
 * replace or append data and which hint to show, and each callback ends by setting it to 4.
 */
package com.privetix.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privetix.android.Listener.GoToTopListner;
import com.privetix.android.R;
import com.privetix.android.adapter.StaggeredAdapterForStarFragment;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.http.PageFetcher;
import com.privetix.android.util.Logger;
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

public class MyWebViewFragment extends BaseSherlockFragment
    implements View.OnClickListener {

	private static final String TAG = "MyWebViewFragment";

	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	protected StaggeredGridView mStaggeredGridView;

	protected StaggeredAdapterForStarFragment mStaggeredAdapter = null;
	protected ObservableList<StarInfo> mStarList;
	private ArrayList<FocusInfo> mFocusInfoList;
	protected PageFetcher mFetcher;
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadingError;
	private Button btnRetryToRefresh;
	// 0: load more, 1: refresh, 3: retry, 4: finished
	public int loadStatus;
	/**
	 * Set by RefreshTimerTask once the fragment has stayed hidden for an hour; read and cleared in
	 * setUserVisibleHint.
	 */
	private boolean isRefresh;
	private Timer timer;
	private View view;
	/**
	 * Grid state captured just before the adapter redraws during a load-more and restored right
	 * after, so the visible position survives the redraw.
	 */
	private Parcelable gridViewState;

	protected String baseUrl;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		baseUrl = "test";
		mStarList = new ObservableList<StarInfo>();
		// The fetcher is bound to baseUrl at construction, so baseUrl has to be assigned before
		// this line.
		mFetcher = new PageFetcher(baseUrl);
		// Registered once per fragment instance; every fetch and more response reaches the handler
		// defined below.
		mFetcher.registerObserver(mFetcherResponseHandler);
		mPageName="MyWebViewFragment";
	}
	

	/**
	 * Hides both the spinner and the grid and leaves only the error panel, whose retry button is
	 * handled in onClick.
	 */
	private void showNetWorkErrorHint() {
		rlLoading.setVisibility(View.GONE);
		mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the retry state (3) swaps the whole-screen panels, and in other states this changes
	 * nothing. For example, setUserVisibleHint sets 1 and then calls this, which returns without
	 * touching a view; the pull header is then the only progress sign.
	 */
	protected void showLoading(boolean display) {
		switch (loadStatus) {
		case 3:
			if (display) {
				rlLoading.setVisibility(View.VISIBLE);
				mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
				rlLoadingError.setVisibility(View.GONE);
			} else {
				rlLoading.setVisibility(View.GONE);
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
		mStaggeredGridView = mPullToRefreshStaggeredGridView
			.getRefreshableView();
		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		rlLoadingError = (RelativeLayout) view
			.findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);

		// With one column the staggered grid lays items out as a vertical list. The item margin is
		// reused as left and right padding, so the outer edges match the spacing between items.
		mStaggeredGridView.setColumnCount(1);
		int gridViewItemMargin = getResources().getDimensionPixelSize(
			R.dimen.gridview_item_margin);
		mStaggeredGridView.setItemMargin(gridViewItemMargin);
		mStaggeredGridView.setPadding(gridViewItemMargin, 0, gridViewItemMargin,
			0);
		mStaggeredGridView.setSelector(getResources().getDrawable(
			android.R.color.transparent));

		mPullToRefreshStaggeredGridView.setFilterTouchEvents(true);
		mPullToRefreshStaggeredGridView
			.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

			@Override
			public void onPullDownToRefresh(
				PullToRefreshBase<StaggeredGridView> refreshView) {
				// The status is set before the request so that the response handler sees refresh
				// (1) and clears the list before adding the new page.
				loadStatus = 1;
				mFetcher.fetch();
				showLoading(true);
			}

			@Override
			public void onPullUpToRefresh(
				PullToRefreshBase<StaggeredGridView> refreshView) {
				// Load-more keeps the list: getDataFromFetchedContent appends, and the adapter
				// hooks in setAdapter keep the scroll position.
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

		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		view = inflater.inflate(R.layout.fragment_base, container, false);

		initView(view);
		// No request is started here. setAdapter only builds an adapter when the grid has none.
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
		// Stops a pending one-hour task from firing after the fragment is gone; timer stays null
		// if the fragment was never hidden.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
			
		if (isVisibleToUser) {
			Logger.i(TAG, "setUserVisibleHint visible");
			// Becoming visible cancels the countdown, so isRefresh only turns true after a full
			// hour hidden without interruption.
			if (timer != null) {
				timer.cancel();
			}

			// Refreshes only when no request is in flight (4). isRefresh is cleared either way, so
			// one expiry triggers at most one refresh.
			if (this.isRefresh && loadStatus == 4) {
				if (mStarList != null) {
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
			// A new Timer is needed each time because a cancelled java.util.Timer rejects further
			// schedule calls.
			timer = new Timer();
			// 1000 * 60 * 60 = 3,600,000 ms, one hour.
			timer.schedule(new RefreshTimerTask(), 1000 * 60 * 60);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnRetryToRefresh) {
			// Retry uses state 3 so showLoading swaps the error panel for the spinner, and an
			// empty or failed response brings the error panel back.
			loadStatus = 3;
			showLoading(true);
			mFetcher.fetch();
		}
	}

	/**
	 * Runs on the Timer's own thread and only raises the flag; the refresh waits until
	 * setUserVisibleHint(true).
	 */
	private class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			isRefresh = true;
		}
	}

	/**
	 * Returns null, never an empty list, when the array is null or empty or when reading an
	 * element throws; in that last case items already parsed are dropped. Each element must be a
	 * JSON object; an array of 3 objects gives a list of 3.
	 */
	private ArrayList<StarInfo> getDataFromJson(JSONArray videoJSONArray) {

		try {

			if (videoJSONArray != null && videoJSONArray.length() > 0) {
				ArrayList<StarInfo> starInfos = new ArrayList<StarInfo>(
					videoJSONArray.length());

				for (int i = 0; i < videoJSONArray.length(); i++) {
					JSONObject obj = (JSONObject) videoJSONArray.get(i);

					StarInfo starInfo = new StarInfo(obj);

					starInfos.add(starInfo);
				}

				return starInfos;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same contract as getDataFromJson, applied to the focus array.
	 */
	private ArrayList<FocusInfo> getFocusListFromJson(JSONArray focusJSONArray) {
		try {

			if (focusJSONArray != null && focusJSONArray.length() > 0) {
				ArrayList<FocusInfo> focusInfos = new ArrayList<FocusInfo>(
					focusJSONArray.length());

				for (int i = 0; i < focusJSONArray.length(); i++) {
					JSONObject obj = (JSONObject) focusJSONArray.get(i);

					FocusInfo focusInfo = new FocusInfo(obj);

					focusInfos.add(focusInfo);
				}

				return focusInfos;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	private void setAdapter() {
		// The grid keeps its adapter, so only the first call builds one. Later calls from
		// getDataFromFetchedContent find it and do nothing; new items are already in mStarList,
		// which that adapter was given.
		StaggeredAdapterForStarFragment staggeredAdapter = (StaggeredAdapterForStarFragment) mStaggeredGridView
			.getAdapter();

		if (staggeredAdapter == null) {
			mStaggeredAdapter = new StaggeredAdapterForStarFragment(
				getActivity(), mStarList, mFetcher);
			mStaggeredAdapter
				.setOnNotifyDataSetChangedListener(new StaggeredAdapterForStarFragment.INotifyDataSetChangedListener() {

				// These hooks wrap each notifyDataSetChanged of the adapter. Only load-more (0)
				// saves and restores the grid state; refresh and retry leave the grid to its own
				// handling.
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
	 * Shared by fetch and more; loadStatus tells the callbacks which of the two started the
	 * request.
	 */
	protected PageFetcher.FetcherResponseHandler mFetcherResponseHandler = new PageFetcher.FetcherResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			Logger.i(TAG, content);

			// isAdded guards the later getActivity and getResources calls. An empty body shows the
			// error panel in retry and is otherwise ignored.
			if (isAdded() && content != null && !"".equals(content)) {
				getDataFromFetchedContent(content);
			} else if (isAdded() && loadStatus == 3) {
				showNetWorkErrorHint();
			}
			// Runs in every case to retract the pull header; 4 marks the fragment idle for the
			// check in setUserVisibleHint.
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Logger.i(TAG, "onFailure:" + error.getMessage());

			if (isAdded()) {

				// On retry the error panel replaces the spinner, and on refresh a toast reports
				// the network error. A load-more failure only ends the pull.
				if (loadStatus == 3) {
					showNetWorkErrorHint();
				} else {
					if (loadStatus == 1) {
						Toast.makeText(
							getActivity(),
							getResources().getString(
								R.string.netword_error),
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

			JSONObject starListJSONObject = new JSONObject(content);

			// Expects a JSON object with a "video" array and an optional "focus" array; isNull
			// treats a missing key and JSON null alike.
			JSONArray videoJSONArray = starListJSONObject.isNull("video") ? null
				: starListJSONObject.getJSONArray("video");
			JSONArray focusJSONArray = starListJSONObject.isNull("focus") ? null
				: starListJSONObject.getJSONArray("focus");

			if (videoJSONArray != null && videoJSONArray.length() > 0) {

				// The focus list is filled only once, from the first response whose focus array is
				// non-empty; later focus arrays are ignored.
				if (mFocusInfoList == null || mFocusInfoList.size() == 0) {
					ArrayList<FocusInfo> focusInfos = getFocusListFromJson(focusJSONArray);

					if (focusInfos != null && focusInfos.size() > 0) {
						mFocusInfoList = new ArrayList<FocusInfo>();
						mFocusInfoList.addAll(focusInfos);
					}
				}

				ArrayList<StarInfo> starInfos = getDataFromJson(videoJSONArray);

				if (starInfos != null && starInfos.size() > 0) {

					// Refresh and retry replace the list, while load-more (0) appends, and only
					// refresh announces success. For example, a refresh returning 10 items leaves
					// exactly those 10.
					if (loadStatus == 1) {
						mStarList.clear();
						Toast.makeText(getActivity(),
							getResources().getString(R.string.refresh_success),
							Toast.LENGTH_SHORT).show();
					} else if (loadStatus == 3) {
						mStarList.clear();
					}

					mStarList.addAll(starInfos);
				}

				setAdapter();

				showLoading(false);

			} else {

				// An empty or missing "video" array leaves the list as is. Retry shows the error
				// panel, refresh a failure toast, and load-more a no-more-data toast.
				if (loadStatus == 3) {
					showNetWorkErrorHint();
				} else if (loadStatus == 1) {
					showLoading(false);
					Toast.makeText(getActivity(),
						getResources().getString(R.string.refresh_fail),
						Toast.LENGTH_SHORT).show();
				} else if (loadStatus == 0) {
					Toast.makeText(getActivity(),
						getString(R.string.loading_no_more_data),
						Toast.LENGTH_SHORT).show();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON shows the error panel only in retry; other states end quietly once
			// the caller sets 4.
			if (loadStatus == 3) {
				showNetWorkErrorHint();
			}
		}

	}

	/**
	 * Called from the adapter hook just before a load-more redraw; the saved state is restored by
	 * onRestoreStaggeredGridViewState right after.
	 */
	public void onSaveStaggeredGridViewState() {
		gridViewState = mStaggeredGridView.onSaveInstanceState();
	}

	public void onRestoreStaggeredGridViewState() {
		mStaggeredGridView.onRestoreInstanceState(gridViewState);
	}

}
