/*
 * Shows a channel's videos in a pull-to-refresh staggered grid, loading pages through a
 * PageFetcher whose responses come back to one handler. onCreate picks the request URL and
 * menuType from the launch extras, then starts the first load with loadStatus 3. The pull
 * listeners, the action bar and retry buttons, and onResume each set loadStatus before fetching.
 * The response handler reads it to decide whether to replace or append items and which loading
 * indicator to stop, then resets it to 4 (idle). onStop starts a one-hour timer that only sets a
 * flag; onResume then refreshes if the screen is idle.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.Listener.GoToTopListner;
import com.privetix.android.R;
import com.privetix.android.adapter.StaggeredAdapter;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.PageFetcher;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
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

public class ChannelActivity extends BaseSherlockActivity
		implements
			View.OnClickListener {
	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	private StaggeredGridView mStaggeredGridView;
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadingError;
	/**
	 * Set to true by RefreshTimerTask on the timer's thread once an hour has passed since onStop,
	 * and read and cleared in onResume.
	 */
	private boolean isRefresh;
	/**
	 * A new Timer is made in each onStop, and cancelled in onResume and onDestroy, so a pending
	 * hour-long wait is dropped when the user returns.
	 */
	private Timer timer;
	ImageView loadingImage;
	/**
	 * 0: pull-up load more, 1: refresh (pull-down or action bar),
	 * 3: first load or retry, 4: idle
	 */
	private int loadStatus;
	private Button btnRetryToRefresh;
	private PageFetcher mFetcher;
	private ObservableList<VideoInfo> mVideoList;
	private ObservableList<FocusInfo> mFocusInfoList;

	/**
	 * A value of 1 means the response is a bare JSON array of videos; 3 shows the game channel
	 * view and hides the author layout in each item; other values expect an object with "video"
	 * and "focus" arrays.
	 */
	private int menuType = 0;
	private static final String TAG = "ChannelActivity";

	/**
	 * Action bar
	 */
	private ImageButton ibtnBack;
	private ImageButton ibtnRefresh;
	private String title;
	private ImageButton ibtnSearch;
	private String gameId;
	private StaggeredAdapter mStaggeredAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout baseLayout = (RelativeLayout) View
				.inflate(this, R.layout.fragment_base_channel_activity, null);
		// Binds mStaggeredGridView and the loading panels, which the touch listener below and
		// showLoading depend on.
		initView(baseLayout);
		addContentView(baseLayout);
		
		ImageButton ibtnScrollToTop = (ImageButton) findViewById(R.id.ibtn_scroll_to_top);
		mStaggeredGridView.setOnTouchListener(new GoToTopListner(this,
				ibtnScrollToTop, mStaggeredGridView));

		String url = null;
		Bundle extra = getIntent().getExtras();
		ChoutiInfo menuInfo = (ChoutiInfo) extra.getParcelable("menuInfo");
		// Without a menu entry the screen shows a game's top list: the URL is built from the
		// gameId extra and menuType is forced to 1.
		if (menuInfo == null) {
			gameId = extra.getString("gameId");
			title = extra.getString("title");
			url = new StringBuilder()
					.append("http://video.example/api/top.php?key=YOUR_API_KEY&gameId=")
					.append(gameId).toString();
			menuType = 1;
		} else {
			// Cuts the menu URL at its last '&', dropping the final parameter; for example
			// "list.php?type=5&p=1" becomes "list.php?type=5".
			url = menuInfo.url.substring(0, menuInfo.url.lastIndexOf("&"));
			title = menuInfo.name;
			menuType = Integer.valueOf(menuInfo.type);
		}
		hasFragment = false;
		mPageName=title;
		// Must run after title is set, since it writes title into the action bar text view.
		initActionBar();

		mFocusInfoList = new ObservableList<FocusInfo>();
		mFetcher = new PageFetcher(url);
		mVideoList = new ObservableList<VideoInfo>();
		// The handler is registered before the first fetch so that its response is delivered here.
		mFetcher.registerObserver(mFetcherResponseHandler);
		// loadStatus 3 must be set before showLoading so that the full-screen loading panel is
		// used rather than the refresh button spinner.
		loadStatus = 3;
		showLoading(true);
		mFetcher.fetch();
		
        llBannerAdLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
        AdControler.getInstance().initAppConnectAndAD(this, llBannerAdLayout,false);
	}

	private LinearLayout llBannerAdLayout = null;

	/**
	 * Replaces the action bar content with a custom view holding back, refresh and search buttons,
	 * all routed to onClick.
	 */
	private void initActionBar() {
		View customView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_customview_channel, null);

		ibtnBack = (ImageButton) customView.findViewById(R.id.ibtn_back);
		ibtnRefresh = (ImageButton) customView.findViewById(R.id.ibtn_refresh);
		ibtnRefresh.setBackgroundResource(R.drawable.actionbar_refresh_btn);

		ibtnBack.setOnClickListener(this);
		ibtnRefresh.setOnClickListener(this);

		TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
		tvTitle.setText(title);

		ibtnSearch = (ImageButton) customView.findViewById(R.id.ibtn_search);
		ibtnSearch.setOnClickListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}

	/**
	 * when net work is failed , the view shows the network_load_error layout,
	 * the content view and the loading is gone.
	 */
	private void showNetWorkErrorHint() {
		rlLoading.setVisibility(View.GONE);
		mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
	}

	/**
	 * During a first load or retry the error screen replaces the grid; otherwise only the
	 * indicator for the current status is stopped, which for status 0 does nothing here.
	 */
	private void showLoadFailed() {
		if (loadStatus == 3) {
			showNetWorkErrorHint();
		} else {
			showLoading(false);
		}
	}

	/**
	 * Status 1 spins or stops the action bar refresh button; status 3 switches between the
	 * full-screen loading panel and the grid. Statuses 0 and 4 match no case and change nothing.
	 */
	private void showLoading(boolean visiable) {
		switch (loadStatus) {
		case 1:
			if (visiable) {
				ibtnRefresh.startAnimation(getRotateAnimation());
			} else {
				ibtnRefresh.clearAnimation();
			}
			break;
		case 3:
			if (visiable) {
				rlLoading.setVisibility(View.VISIBLE);
				mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
				rlLoadingError.setVisibility(View.GONE);
			} else {
				rlLoading.setVisibility(View.GONE);
				mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
				rlLoadingError.setVisibility(View.GONE);
			}
			CommonUtils.showLoadingImage(loadingImage, visiable);
			break;
		}
	}

	private void initView(RelativeLayout baseLayout) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) baseLayout
				.findViewById(R.id.ptr_staggereGridView_base);
		mStaggeredGridView = mPullToRefreshStaggeredGridView.getRefreshableView();

		rlLoading = (RelativeLayout) baseLayout
				.findViewById(R.id.network_loading);
		loadingImage = (ImageView) rlLoading.findViewById(R.id.loading_image);
		rlLoadingError = (RelativeLayout) baseLayout
				.findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlLoadingError
				.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);

		int margin = getResources().getDimensionPixelSize(
				R.dimen.gridview_item_margin);
		mStaggeredGridView.setItemMargin(margin);
		// Side padding equals the item margin, so the outer edges match the gaps between columns.
		mStaggeredGridView.setPadding(margin, 0, margin, 0);
		mStaggeredGridView.setSelector(getResources().getDrawable(
				android.R.color.transparent));

		mPullToRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Pull-down reloads the first page with status 1; pull-up asks for the
						// next page with status 0, which relies on the pull view's own indicator,
						// closed by onRefreshComplete in the handler.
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
	public void onClick(View view) {
		if (view == ibtnBack) {
			finish();
		} else if (view == ibtnRefresh) {
			// Refresh works only when idle with items shown, so it cannot overlap a fetch in
			// progress or replace the empty or error screen.
			if (loadStatus == 4
					&& mStaggeredAdapter != null
					&& mStaggeredAdapter.getCount() != 0) {
				loadStatus = 1;
				showLoading(true);
				mFetcher.fetch();
			}
		} else if (view == btnRetryToRefresh) {
			// Retry always restarts as a first load, so success swaps the error panel back to the
			// grid.
			loadStatus = 3;
			showLoading(true);
			mFetcher.fetch();
		} else if (view == ibtnSearch) {
			Intent intent = new Intent(this, SearchKeyWordActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");

		if (timer != null) {
			timer.cancel();
		}

		/**
		 * 一小时后刷新一次
		 */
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
		timer = new Timer();
		// The delay is 60 * 60 * 1000 = 3,600,000 ms; the task changes no views and only sets
		// isRefresh.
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
	 * Runs on the Timer's own thread and only sets isRefresh, which onResume reads.
	 */
	private class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			isRefresh = true;
		}
	}

	/**
	 * Spins the view about its centre, one turn per 1000 ms with linear speed, repeating until
	 * clearAnimation is called.
	 */
	private Animation getRotateAnimation() {

		RotateAnimation anim = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(lin);
		return anim;
	}

	/**
	 * Returns null for a null or empty array or when any element fails to parse, so one bad
	 * element drops the whole page.
	 */
	private ArrayList<VideoInfo> getDataFromJson(JSONArray jArray) {
		try {
			if (jArray != null && jArray.length() > 0) {
				ArrayList<VideoInfo> list = new ArrayList<VideoInfo>(
						jArray.length());
				for (int i = 0; i < jArray.length(); i++) {
					VideoInfo info = new VideoInfo((JSONObject) jArray.get(i));
					list.add(info);
				}
				return list;
			} else {
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same rules as getDataFromJson: null for null, empty or unparsable input.
	 */
	private ArrayList<FocusInfo> getFocusListFromJson(JSONArray jArray) {
		try {
			if (jArray != null && jArray.length() > 0) {
				ArrayList<FocusInfo> list = new ArrayList<FocusInfo>(jArray
						.length());
				for (int i = 0; i < jArray.length(); i++) {
					FocusInfo info = new FocusInfo((JSONObject) jArray.get(i));
					list.add(info);
				}
				return list;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The adapter is built once, on the first successful page, and given the shared video and
	 * focus lists plus the fetcher; later pages only change those lists.
	 */
	private void setAdapter() {
		StaggeredAdapter myAdapter = (StaggeredAdapter) mStaggeredGridView
				.getAdapter();
		if (myAdapter == null) {
			mStaggeredAdapter = new StaggeredAdapter(this, mVideoList,
					mFocusInfoList, mFetcher);
			mStaggeredAdapter
					.setOnNotifyDataSetChangedListener(new StaggeredAdapter.INotifyDataSetChangedListener() {

						@Override
						public void beforeNotifyDataSetChanged() {
							// State is saved before and restored after a data change only while
							// loading more (status 0), so appending items keeps the scroll
							// position; refreshes do not restore it.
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
			mStaggeredAdapter
					.setOnGameChannelVisiabilityListener(new StaggeredAdapter.ISetGameChannelVisiabilityListener() {

						@Override
						public void setGameChannelVisiability(
								View gameChannelView) {
							// Menu type 3 shows the game channel view and hides the author layout;
							// every other type does the reverse.
							if (menuType == 3) {
								gameChannelView.setVisibility(View.VISIBLE);
							} else {
								gameChannelView.setVisibility(View.GONE);
							}
						}
					});
			mStaggeredAdapter
					.setOnAuthorLayoutVisiablityListener(new StaggeredAdapter.ISetAuthorLayoutVisiablityListener() {

						@Override
						public void setAuthorLayoutVisiablity(
								View authorLayout) {
							if (menuType == 3) {
								authorLayout.setVisibility(View.GONE);
							} else {
								authorLayout.setVisibility(View.VISIBLE);
							}
						}
					});
			mStaggeredGridView.setAdapter(mStaggeredAdapter);
		}
	}

	/**
	 * Shared by every fetch and more call; each path ends with onRefreshComplete and loadStatus 4,
	 * which re-enables the refresh button and the hourly refresh.
	 */
	protected PageFetcher.FetcherResponseHandler mFetcherResponseHandler = new PageFetcher.FetcherResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			Logger.i(TAG, response);
			// A null or empty body is handled like a failed load.
			if (response != null && !"".equals(response)) {
				try {
					JSONArray jArray = null;
					JSONArray focusJArray = null;

					// isNull is true both for a missing key and for JSON null, so either leaves
					// that array null.
					if (menuType == 1) {
						jArray = new JSONArray(response);
					} else {
						JSONObject jObject = new JSONObject(response);
						jArray = jObject.isNull("video") ? null : jObject
								.getJSONArray("video");
						focusJArray = jObject.isNull("focus") ? null : jObject
								.getJSONArray("focus");
					}
					if (jArray != null && jArray.length() > 0) {
						// Focus items are loaded only while the focus list is empty and only when
						// the video array has entries, so later pages keep the first set.
						if (menuType != 1
								&& (mFocusInfoList == null || mFocusInfoList
										.size() == 0)) {
							ArrayList<FocusInfo> list = getFocusListFromJson(focusJArray);
							if (list != null && list.size() > 0) {
								mFocusInfoList.clear();
								mFocusInfoList.addAll(list);
							}
						}
						ArrayList<VideoInfo> list = getDataFromJson(jArray);
						if (list != null && list.size() > 0) {
							// Refresh (1) and first load (3) replace the list, more (0) appends;
							// with 20 items shown, a more page of 20 gives 40, while a refresh of
							// 20 gives 20.
							if (loadStatus == 1) {
								mVideoList.clear();
								Toast.makeText(
										ChannelActivity.this,
										getResources().getString(
												R.string.refresh_success),
										Toast.LENGTH_SHORT).show();
							} else if (loadStatus == 3) {
								mVideoList.clear();
							}
							mVideoList.addAll(list);
						}
						// Also runs when every video element failed to parse, leaving the list
						// unchanged but ending the loading state.
						setAdapter();
						showLoading(false);
					}  else {
						// An empty video page means an error screen on first load, a failure toast
						// on refresh, and "no more data" on load-more.
						if (loadStatus == 3) {
							// 第一次加载，显示错误提示
							showNetWorkErrorHint();
						} else if (loadStatus == 1) {
							showLoading(false);
							Toast.makeText(
									ChannelActivity.this,
									getResources().getString(
											R.string.refresh_fail),
									Toast.LENGTH_SHORT).show();
						} else if (loadStatus == 0) {
							Toast.makeText(ChannelActivity.this,
									getString(R.string.loading_no_more_data),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLoadFailed();
				}
			} else {
				showLoadFailed();
			}
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String arg1) {
			Logger.i(TAG, "onFailure:" + error.getMessage());
			// A first load shows the error screen, a refresh adds a toast, and load-more fails
			// silently apart from closing the pull indicator.
			if (loadStatus == 3) {
				showNetWorkErrorHint();
			} else {
				if (loadStatus == 1) {
					Toast.makeText(ChannelActivity.this,
							getResources().getString(R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				}
				showLoading(false);
			}
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}
	};
	/** Saves the state of the staggered grid view */
	private Parcelable gridViewState;

	/** Saves the grid view state */
	public void onSaveStaggeredGridViewState() {

		gridViewState = mStaggeredGridView.onSaveInstanceState();
	}

	/** Restores the grid view state */
	public void onRestoreStaggeredGridViewState() {
		mStaggeredGridView.onRestoreInstanceState(gridViewState);
	}

}
