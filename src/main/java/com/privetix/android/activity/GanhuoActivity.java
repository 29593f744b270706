/*
 * Shows a pull-to-refresh staggered grid of video items for the GanhuoInfo passed in the launching
 * intent. It fetches pages through MyPageFetcher and parses each response's "video" JSON array
 * into VideoInfo objects. The loadStatus field tells the shared response handler where a request
 * came from: onCreate, the retry button and the pull gestures set it before calling fetch() or
 * more(). The handler reads it to decide whether to replace the list, append to it or show an
 * error, then sets it to 4. A one-hour Timer started in onStop sets isRefresh, and the next
 * onResume uses that flag to fetch again.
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
import com.privetix.android.entity.GanhuoInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.MyPageFetcher;
import com.privetix.android.util.Logger;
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

public class GanhuoActivity extends BaseSherlockActivity implements
		View.OnClickListener {
	private static final String TAG = "GanhuoActivity";
	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	private StaggeredGridView mStaggeredGridView;
	/**
	 * The handler clears and fills this same instance, and setAdapter passes it to the adapter, so
	 * its contents are what the grid shows.
	 */
	private ObservableList<VideoInfo> mVideoList;
	private ObservableList<FocusInfo> mFocusInfoList;
	private MyPageFetcher mFetcher;
	private StaggeredAdapter mStaggeredAdapter;
	ImageView loadingImage;
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadingError;
	// 3: initial load, 1: pull-down refresh, 0: load more, 4: response handled
	private int loadStatus;
	private Button btnRetryToRefresh;
	/**
	 * Only RefreshTimerTask sets this, on the Timer's thread; onResume reads it and clears it.
	 */
	private boolean isRefresh;
	private Timer timer;
	/**
	 * Holds the grid's scroll state between the adapter's before and after notify callbacks during
	 * a load-more.
	 */
	private Parcelable gridViewState;
	GanhuoInfo mGanhuoInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout view = (RelativeLayout) View.inflate(this,
				R.layout.fragment_base_channel_activity, null);
		initView(view);
		addContentView(view);

		ImageButton ibtnScrollToTop = (ImageButton) findViewById(R.id.ibtn_scroll_to_top);
		mStaggeredGridView
				.setOnTouchListener(new GoToTopListner(this, ibtnScrollToTop,
						mStaggeredGridView));

		Intent it = getIntent();
		// The activity needs this extra; every later use calls it without a null check.
		mGanhuoInfo = it.getParcelableExtra("GanhuoInfo");

		// The url must contain "appver", or lastIndexOf returns -1 and substring throws. For a url
		// "abc/appver-old", the prefix "abc/" is kept and the result is "abc/appver-a" plus the
		// version name plus "_page-1.html".
		String baseUrl = mGanhuoInfo.getUrl().substring(0,
				mGanhuoInfo.getUrl().lastIndexOf("appver"));
		baseUrl = baseUrl + "appver-a"
				+ DeviceManager.getVersionName(GanhuoActivity.this)
				+ "_page-1.html";

		hasFragment = false;
		mPageName = mGanhuoInfo.getTitle();
		initActionBar();
		mFocusInfoList = new ObservableList<FocusInfo>();
		mFetcher = new MyPageFetcher(baseUrl);
		mVideoList = new ObservableList<VideoInfo>();
		// The handler is registered before the first fetch() so that its response reaches
		// mFetcherResponseHandler.
		mFetcher.registerObserver(mFetcherResponseHandler);

		// Status 3 must be set before showLoading, because showLoading changes views only in that
		// state.
		loadStatus = 3;
		showLoading(true);
		mFetcher.fetch();

		llBannerAdLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
		AdControler.getInstance().initAppConnectAndAD(this, llBannerAdLayout,
				false);

	}

	private LinearLayout llBannerAdLayout = null;

	private void initActionBar() {
		MyActionBarView customView = new MyActionBarView(this);
		customView.setTitle(mGanhuoInfo.getTitle());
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
	 * Acts only while loadStatus is 3. bIsMain true shows the loading panel and hides the grid and
	 * error panel; false shows the grid instead. Any other status leaves the views as they are.
	 */
	private void showLoading(boolean bIsMain) {
		switch (loadStatus) {
		case 3:
			if (bIsMain) {
				rlLoading.setVisibility(View.VISIBLE);
				mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
				rlLoadingError.setVisibility(View.GONE);

			} else {
				rlLoading.setVisibility(View.GONE);
				mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
				rlLoadingError.setVisibility(View.GONE);
			}
			CommonUtils.showLoadingImage(loadingImage, bIsMain);
			break;

		default:
			break;

		}
	}

	private void initView(RelativeLayout view) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) view
				.findViewById(R.id.ptr_staggereGridView_base);
		mStaggeredGridView = (StaggeredGridView) mPullToRefreshStaggeredGridView
				.getRefreshableView();
		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		loadingImage = (ImageView) rlLoading.findViewById(R.id.loading_image);
		rlLoadingError = (RelativeLayout) view
				.findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlLoadingError
				.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);
		int margin = getResources().getDimensionPixelSize(
				R.dimen.gridview_item_margin);

		// The same margin pads the left and right edges of the grid.
		mStaggeredGridView.setItemMargin(margin);
		mStaggeredGridView.setPadding(margin, 0, margin, 0);
		mStaggeredGridView.setSelector(getResources().getDrawable(
				android.R.color.transparent));
		mPullToRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// showLoading below has no effect here because loadStatus is 1, not 3.
						loadStatus = 1;
						mFetcher.fetch();
						showLoading(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Status 0 makes the handler append instead of clear. It also makes the
						// adapter listener save and restore the scroll position around the data
						// change.
						loadStatus = 0;
						mFetcher.more();
					}

				});
	}

	@Override
	public void onClick(View v) {
		if (v == btnRetryToRefresh) {
			// Retrying repeats the initial-load path, so a failure shows the error panel again.
			loadStatus = 3;
			showLoading(true);
			mFetcher.fetch();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		// Cancelling stops the pending one-hour task while the activity is visible again.
		if (timer != null) {
			timer.cancel();
		}
		// A fetch is repeated only if the timer has fired, the last response has been handled
		// (status 4) and the grid already has items. In every other case the flag stays as it is
		// until a later resume meets these conditions.
		if (isRefresh
				&& loadStatus == 4) {
			if (mStaggeredAdapter != null && mStaggeredAdapter.getCount() != 0) {
				loadStatus = 1;
				mFetcher.fetch();
			}
			isRefresh = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.i(TAG, "onStop");

		// 一小时后将控制isRefresh为true
		timer = new Timer();
		// 60 * 60 * 1000 = 3,600,000 ms, one hour. Each onStop creates a new Timer, and the old
		// one is cancelled in onResume or onDestroy.
		timer.schedule(new RefreshTimerTask(), 60 * 60 * 1000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onStop");
		if (timer != null) {
			timer.cancel();
		}

	}

	/**
	 * 刷新计时器
	 */
	private class RefreshTimerTask extends TimerTask {
		@Override
		public void run() {
			isRefresh = true;
		}
	}

	/**
	 * Returns null for a null or empty array, and also on a JSONException, which discards any
	 * items already parsed.
	 */
	private ArrayList<VideoInfo> getDataFromJson(JSONArray jsBaseArry) {
		try {
			if (jsBaseArry != null && jsBaseArry.length() > 0) {
				ArrayList<VideoInfo> teams = new ArrayList<VideoInfo>(
						jsBaseArry.length());
				for (int i = 0; i < jsBaseArry.length(); i++) {
					VideoInfo data = new VideoInfo(
							(JSONObject) jsBaseArry.get(i));
					teams.add(data);
				}
				return teams;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Checks the grid's own adapter, so the adapter and its listener are created only once. Later
	 * responses reach the grid through the shared observable lists.
	 */
	private void setAdapter() {
		StaggeredAdapter staggeredAdapter = (StaggeredAdapter) mStaggeredGridView
				.getAdapter();
		if (staggeredAdapter == null) {
			mStaggeredAdapter = new StaggeredAdapter(this, mVideoList,
					mFocusInfoList, mFetcher);
			mStaggeredAdapter
					.setOnNotifyDataSetChangedListener(new StaggeredAdapter.INotifyDataSetChangedListener() {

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
		}
	}

	protected MyPageFetcher.FetcherResponseHandler mFetcherResponseHandler = new MyPageFetcher.FetcherResponseHandler() {

		// The JSON is parsed and the video array checked. Then loadStatus decides whether the list
		// is replaced (1 or 3) or added to (0).
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Logger.i(TAG, responseString);
			if (responseString != null && !"".equals(responseString)) {
				try {
					JSONObject obj = new JSONObject(responseString);
					Log.e("saishi", "obj == " + obj);
					JSONArray jsVideoArray = obj.isNull("video") ? null : obj
							.getJSONArray("video");
					if (jsVideoArray != null && jsVideoArray.length() > 0) {
						ArrayList<VideoInfo> jsfocusInfoList = getDataFromJson(jsVideoArray);
						if (jsfocusInfoList != null
								&& jsfocusInfoList.size() > 0) {
							// A pull-down refresh replaces the list and reports success. An
							// initial load replaces it silently, and a load-more keeps the
							// existing items.
							if (loadStatus == 1) {
								mVideoList.clear();
								Toast.makeText(
										GanhuoActivity.this,
										getResources().getString(
												R.string.refresh_success),
										Toast.LENGTH_SHORT).show();
							} else if (loadStatus == 3) {
								mVideoList.clear();
							}

							mVideoList.addAll(jsfocusInfoList);
						}
						// Runs whenever the array was non-empty, even if getDataFromJson returned
						// null and nothing was added.
						setAdapter();
						showLoading(false);
					} else {
						// A missing or empty "video" array means, depending on the request: an
						// error panel on first load, a failed refresh, or no more pages.
						if (loadStatus == 3) {
							showNetWorkErrorHint();
						} else if (loadStatus == 1) {
							showLoading(false);
							Toast.makeText(
									GanhuoActivity.this,
									getResources().getString(
											R.string.refresh_fail),
									Toast.LENGTH_SHORT).show();
						} else if (loadStatus == 0) {
							Toast.makeText(GanhuoActivity.this,
									getString(R.string.loading_no_more_data),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response is shown to the user only on the initial load. For
					// other statuses the handler just finishes the refresh.
					if (loadStatus == 3) {
						showNetWorkErrorHint();
					}
				}
			} else if (loadStatus == 3) {
				showNetWorkErrorHint();
			}
			// Every path ends the pull indicator and sets status 4. onResume checks for this 4
			// before it refetches.
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Logger.i(TAG, "onFailure:" + error.getMessage());
			if (loadStatus == 3) {
				showNetWorkErrorHint();
			} else {
				if (loadStatus == 1) {
					Toast.makeText(
							GanhuoActivity.this,
							getResources().getString(R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				}
				showLoading(false);
			}
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}
	};

	/**
	 * 记住上次显示位置
	 */
	public void onSaveStaggeredGridViewState() {
		// Called only from beforeNotifyDataSetChanged when loadStatus is 0. This pairs it with the
		// restore call that follows the same change.
		gridViewState = mStaggeredGridView.onSaveInstanceState();
	}

	/**
	 * 回复上次显示位置
	 */
	public void onRestoreStaggeredGridViewState() {
		// Restores the state saved just before the same notify, so appended pages do not move the
		// scroll position.
		mStaggeredGridView.onRestoreInstanceState(gridViewState);
	}

}
