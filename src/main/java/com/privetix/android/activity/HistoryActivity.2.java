/*
 * Shows the locally stored watch history as a staggered grid, with a confirm dialog that wipes it.
 * getDataFromDB reads every row through DBManager, replaces the contents of mVideoList and posts
 * UPDATE_UI. mHandler then switches between the grid and the empty tip, attaches the adapter once,
 * hides the loading panel, ends any pull gesture and marks loadStatus idle (4). loadStatus decides
 * whether showLoading acts (only 3, the first load) and whether the adapter keeps the grid's
 * scroll state (only 0, pull-up). Each onStop arms a one-hour timer that sets isRefresh, so the
 * next onResume reloads from the database.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.Listener.GoToTopListner;
import com.privetix.android.R;
import com.privetix.android.adapter.StaggeredAdapterForHistoryActivity;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.tools.CLog;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DB.DBManager;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p/>
 * 观看历史界面
 */

public class HistoryActivity extends BaseSherlockActivity implements
		View.OnClickListener {

	private static final String TAG = "HistoryActivity";

	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	private StaggeredGridView mStaggeredGridView;
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadingError;
	private ImageButton ibtnBack;
	private ImageButton ibtnRefresh;
	private ImageButton ibtnSearch;

	private ObservableList<VideoInfo> mVideoList;
	private StaggeredAdapterForHistoryActivity mStaggeredAdapter;
	// 0：表示ux上滑得到更多数据;1:表示下拉刷新需要服务器提供最新数据;3:表示程序第一次加载
	private int loadStatus;
	private Button btnRetryToRefresh;
	/**
	 * Written on the Timer thread by RefreshTimerTask and read and cleared in onResume on the main
	 * thread.
	 */
	private boolean isRefresh;
	/**
	 * Created anew in each onStop and cancelled in onResume and onDestroy.
	 */
	private Timer timer;

	/**
	 * Grid scroll snapshot taken just before the adapter notifies a data change and reapplied just
	 * after, during a pull-up.
	 */
	private Parcelable gridViewState;
	TextView noHistoryTip = null;

	final int UPDATE_UI = 0;
	final int SHOW_LOADING_TRUE = 1;

	/**
	 * Built during activity construction, so messages are handled on the main thread; all view
	 * changes after a database read go through here.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATE_UI) {
				setGlobleViewState();
				setAdapter();
				showLoading(false);
				mPullToRefreshStaggeredGridView.onRefreshComplete();
				// 4 means idle; the refresh button in onClick and the reload in onResume both
				// require it.
				loadStatus = 4;
			} else if (msg.what == SHOW_LOADING_TRUE) {
				showLoading(true);
			}
		}
	};

	private Runnable getHistoryDataRunnable = new Runnable() {
		@Override
		public void run() {
			getDataFromDB();
		}
	};

	/**
	 * 从本地数据库查询历史数据
	 */
	public void getDataFromDB() {
		// A fresh DBManager is opened per read and closed straight after the query.
		DBManager mDBManager = new DBManager(this);
		ArrayList<VideoInfo> videos = mDBManager.queryAll();
		mDBManager.closeDB();
		// Clearing before addAll replaces the list, so repeated refreshes never duplicate rows;
		// mVideoList is also the list handed to the adapter.
		mVideoList.clear();
		mVideoList.addAll(videos);
		// The message is queued, not handled now, so when called from onCreate the handler runs
		// after onCreate returns, by which time noHistoryTip has been found.
		mHandler.sendEmptyMessage(UPDATE_UI);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		mPageName = getResources().getString(R.string.activity_name_watch_hisory);
		// The history layout is inflated with no parent and then added to the activity's root
		// container.
		RelativeLayout view = (RelativeLayout) View.inflate(this, R.layout.fragment_base_history_activity, null);
		initView(view);

		RelativeLayout ll = (RelativeLayout) findViewById(R.id.root_activity_view_container);
		ll.addView(view);

		ImageButton ibtnScrollToTop = (ImageButton) findViewById(R.id.ibtn_scroll_to_top);
		mStaggeredGridView.setOnTouchListener(new GoToTopListner(this,ibtnScrollToTop, mStaggeredGridView));
		initActionBar();
		// mVideoList must exist before getDataFromDB, which fills it.
		mVideoList = new ObservableList<VideoInfo>();
		// Status 3 makes showLoading show the full-screen loading panel.
		loadStatus = 3;
		showLoading(true);
		getDataFromDB();
		noHistoryTip = (TextView) findViewById(R.id.tv_no_history_tip);

		// Applies grid or empty-tip visibility at once from the rows just read, before the queued
		// UPDATE_UI arrives.
		setGlobleViewState();

		llBannerAdLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
		AdControler.getInstance().initAppConnectAndAD(this, llBannerAdLayout, false);
	}



	/**
	 * With zero rows the grid is hidden, the "no history" tip is shown and the clear button is
	 * disabled, so an empty history cannot be cleared; with one or more rows the reverse.
	 */
	private void setGlobleViewState() {
		if (mVideoList.size() > 0) {
			mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
			noHistoryTip.setVisibility(View.GONE);
			ibtnSearch.setEnabled(true);
			ibtnSearch.setClickable(true);
		} else {
			mPullToRefreshStaggeredGridView.setVisibility(View.INVISIBLE);
			noHistoryTip.setVisibility(View.VISIBLE);
			ibtnSearch.setEnabled(false);
			ibtnSearch.setClickable(false);
		}

	}

	LinearLayout llBannerAdLayout = null;
	private void initActionBar() {
		View v = LayoutInflater.from(this).inflate(R.layout.actionbar_customview_channel, null);
		ibtnBack = (ImageButton) v.findViewById(R.id.ibtn_back);
		ibtnRefresh = (ImageButton) v.findViewById(R.id.ibtn_refresh);

		ibtnBack.setOnClickListener(this);
		ibtnRefresh.setOnClickListener(this);
		// 设置ActionBar标题
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.watch_history);
		// 隐藏刷新按钮
		ibtnRefresh.setVisibility(View.INVISIBLE);

		// The search slot is given the clear-history image; onClick opens the clear dialog for it.
		ibtnSearch = (ImageButton) v.findViewById(R.id.ibtn_search);
		ibtnSearch.setBackgroundResource(R.drawable.clear_history);
		ibtnSearch.setOnClickListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(v);

	}

	/**
	 * Acts only while loadStatus is 3; for 0, 1 or 4 it leaves every view as it is.
	 */
	private void showLoading(boolean show) {
		switch (loadStatus) {
			case 3:
				if (show) {
					rlLoading.setVisibility(View.VISIBLE);
					mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
					rlLoadingError.setVisibility(View.GONE);
				} else {
					rlLoading.setVisibility(View.GONE);
					mPullToRefreshStaggeredGridView
							.setVisibility(View.VISIBLE);
					rlLoadingError.setVisibility(View.GONE);
				}
				break;
		}
	}

	private void initView(RelativeLayout view) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) view
				.findViewById(R.id.ptr_staggereGridView_base);
		mStaggeredGridView = mPullToRefreshStaggeredGridView.getRefreshableView();
		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		rlLoadingError = (RelativeLayout) view
				.findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlLoadingError
				.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);
		// The same margin is used between items and as left/right padding, so the outer gaps match
		// the inner ones.
		int margin = getResources().getDimensionPixelSize(
				R.dimen.gridview_item_margin);
		mStaggeredGridView.setItemMargin(margin);
		mStaggeredGridView.setPadding(margin, 0, margin, 0);
		mStaggeredGridView.setSelector(getResources().getDrawable(
				android.R.color.transparent));
		mPullToRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// The reload below runs synchronously on the main thread;
						// SHOW_LOADING_TRUE is queued before the UPDATE_UI that getDataFromDB
						// posts, so they are handled in that order.
						loadStatus = 1;
						mHandler.sendEmptyMessage(SHOW_LOADING_TRUE);
						refreshData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// The whole history comes from a single query, so a pull-up has nothing
						// further to load.
						loadStatus = 0;
						getMoreData();
					}
				});
	}

	/**
	 * Toasts that there is no more data, closes the footer gesture and returns to idle;
	 * showLoading(false) changes nothing here because loadStatus is 0.
	 */
	protected void getMoreData() {
		Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
		showLoading(false);
		mPullToRefreshStaggeredGridView.onRefreshComplete();
		loadStatus = 4;
	}

	/**
	 * Reload path used by pull-down, retry and onResume: refreshData calls getHistoryData, which
	 * calls getDataFromDB.
	 */
	protected void refreshData() {
		getHistoryData();
	}

	private void getHistoryData() {
		getDataFromDB();
	}

	protected void clearAllhistory() {
		// Deletes every stored row through its own DBManager, closed right after.
		DBManager mDBManager = new DBManager(this);
		mDBManager.clearAllhistory();
		mDBManager.closeDB();
	}

	private void clearHistory() {
		// Declared final so the button listener can dismiss it.
		final Dialog confrimDialog = new Dialog(this, R.style.Dialog_has_dim);
		View view = View.inflate(this, R.layout.confrim_clear_history, null);
		view.setBackgroundResource(R.drawable.dialog_bk);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					// Confirm: deletes the rows, empties the in-memory list and posts UPDATE_UI,
					// which shows the empty tip and disables the clear button.
					case R.id.btn_1:
						confrimDialog.dismiss();
						clearAllhistory();
						mVideoList.clear();
						mHandler.sendEmptyMessage(UPDATE_UI);
						Toast.makeText(HistoryActivity.this,R.string.history_activity_delete_success, Toast.LENGTH_SHORT).show();
						break;
					case R.id.btn_cancel:
						confrimDialog.dismiss();
						break;
				}
			}
		};

		view.findViewById(R.id.btn_1).setOnClickListener(listener);
		view.findViewById(R.id.btn_cancel).setOnClickListener(listener);

		confrimDialog.setContentView(view, CommonUtils.getDialogParams());
		confrimDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by reference against the fields set in initView and
		// initActionBar.
		if (v == ibtnBack) {
			finish();
		} else if (v == ibtnRefresh) {
			// Reloads only when idle and the adapter already has items.
			if (loadStatus == 4 && mStaggeredAdapter != null
					&& mStaggeredAdapter.getCount() != 0) {
				loadStatus = 1;
				showLoading(true);
				refreshData();
			}
		} else if (v == btnRetryToRefresh) {
			// Status 3 brings back the full loading panel before the reload.
			loadStatus = 3;
			showLoading(true);
			refreshData();
		} else if (v == ibtnSearch) {
			clearHistory();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CLog.i(TAG, "onResume");
		// Cancels the one-hour timer armed in onStop, so a quick return does not later set
		// isRefresh.
		if (timer != null) {
			timer.cancel();
		}
		// True only if the timer fired, i.e. the activity stayed stopped at least an hour;
		// isRefresh is cleared either way, so this reload happens once per expiry.
		if (isRefresh && loadStatus == 4) {
			if (mStaggeredAdapter.getCount() != 0) {
				loadStatus = 1;
				refreshData();
			}
			isRefresh = false;
		}

		// Logs the page event once per activity instance, and only when UmengCountUtils.isReleased
		// is true.
		if(isFirstCreate && UmengCountUtils.isReleased){
			MobclickAgent.onEvent(this, "WATCH_HISTORY");
			isFirstCreate = false;
		}

	}

	boolean isFirstCreate = true;
	@Override
	protected void onPause() {
		super.onPause();
		CLog.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		CLog.i(TAG, "onStop");
		timer = new Timer();
		// 3600000 ms = 60 × 60 × 1000, one hour.
		timer.schedule(new RefreshTimerTask(), 3600000);// 数据有效时间一小时
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		CLog.i(TAG, "onStop");
	}

	/**
	 * Only raises the flag; the reload itself waits for onResume on the main thread.
	 */
	private class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			isRefresh = true;
		}
	}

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
	 * The adapter is created and attached only the first time; later UPDATE_UI messages find it
	 * already set and reuse it.
	 */
	private void setAdapter() {
		StaggeredAdapterForHistoryActivity adapter = (StaggeredAdapterForHistoryActivity) mStaggeredGridView
				.getAdapter();
		if (adapter == null) {
			mStaggeredAdapter = new StaggeredAdapterForHistoryActivity(this,
					mVideoList);
			mStaggeredAdapter
					.setOnNotifyDataSetChangedListener(new StaggeredAdapterForHistoryActivity.INotifyDataSetChangedListener() {
						@Override
						public void beforeNotifyDataSetChanged() {
							// Saving before and restoring after the notify keeps the scroll
							// position while loadStatus is 0; other statuses let the grid reset.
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

	public void onSaveStaggeredGridViewState() {
		gridViewState =  mStaggeredGridView.onSaveInstanceState();
	}


	public void onRestoreStaggeredGridViewState() {
		mStaggeredGridView.onRestoreInstanceState(gridViewState);
	}

}
