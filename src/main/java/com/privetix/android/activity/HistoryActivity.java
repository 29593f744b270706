/*
 * Shows the locally stored watch history in a staggered grid, newest first, with a clear button in
 * a custom action bar and a banner ad. createExitPopup reads every row through DBManager into the
 * shared videoList and posts message 0 to a HistoryHandler; setupAdapter creates the grid adapter
 * over that list only once. updateEmptyView switches between the grid and an empty-list tip, and
 * enables the clear button only when there are entries. The state field gates setLoadingState and
 * reloads. A one-hour timer started in onStop marks the list for reload on the next onResume.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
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
import com.privetix.android.R;
import com.privetix.android.adapter.StaggeredAdapterForHistoryActivity;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.listener.GoToTopListener;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.privetix.android.tools.DB.DBManager;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class HistoryActivity extends BaseSherlockActivity2 implements View.OnClickListener {
	private static final String LOG_TAG = "HistoryActivity";
	
	/**
	 * 视频集合，保存视频数据的地方
	 */
	ObservableList<VideoInfo> videoList;
	
	/**
	 * 表格的滚动和局部加载支持
	 */
	PullToRefreshStaggeredGridView refreshView;
	private StaggeredGridView gridView;
	TextView emptyTipView = null;
	
	/**
	 * Null until setupAdapter creates it.
	 */
	private StaggeredAdapterForHistoryActivity adapter;
	
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	
	private ImageButton backButton;
	private ImageButton refreshButton;
	private ImageButton clearButton;
	
	private Button retryButton;
	
	/**
	 * 模式
	 */
	final int modeDefault = 0;
	final int modeAlt = 1;
	
	/**
	 * Receives the message 0 that createExitPopup posts after filling videoList.
	 */
	Handler handler = new HistoryHandler(this);
	
	private Runnable refreshRunnable = new HistoryRefreshRunnable(this);
	
	LinearLayout adContainer = null;
	
	private Timer timer;
	private boolean reloadPending;
	
	// 3: 首次加载中, 4: 加载完成, 1: 重新加载中
	int state;
	
	private Parcelable scrollState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		umengPageDisabled = false;
		pageName = getResources().getString(R.string.activity_name_watch_hisory);

		RelativeLayout rootView = (RelativeLayout) View.inflate(this, R.layout.fragment_base_history_activity, null);
		bindViews(rootView);
		// Added directly to the root container in the activity layout instead of through
		// addToContainer.
		RelativeLayout root = ((RelativeLayout) findViewById(R.id.root_activity_view_container));
		root.addView(rootView);
		
		ImageButton scrollToTopButton = (ImageButton) findViewById(R.id.ibtn_scroll_to_top);
		gridView.setOnTouchListener(new GoToTopListener(HistoryActivity.this, scrollToTopButton, gridView));
		
		setupActionBar();
		videoList = new ObservableList<VideoInfo>();
		
		state = 3;
		setLoadingState(true);
		
		// videoList must already exist, since this call clears and refills it.
		createExitPopup();
		//初始化textview
		emptyTipView = (TextView) findViewById(R.id.tv_no_history_tip);
		// Runs after setupActionBar has set clearButton and after the list is filled, because it
		// reads both.
		updateEmptyView();
		
		// banner
        adContainer = (LinearLayout) findViewById(R.id.AdLinearLayout);
        AdControler.getInstance().initAppConnectAndAD(this, adContainer, false);
	}
	
	/**
	 * 从SQLite缓存中查询观看记录
	 */
	public void createExitPopup() {
		// The database is closed right after queryAll, and the returned list is used afterwards.
		final DBManager cacheDbManager= new DBManager(this);
		final ArrayList<VideoInfo> videoArrayList= cacheDbManager.queryAll();
		cacheDbManager.closeDB();
		// Rows come oldest first: the list shows the newest first.
		Collections.reverse(videoArrayList);
		// Clearing first means a reload replaces the entries instead of appending duplicates.
		videoList.clear();
		videoList.addAll(videoArrayList);
		
		handler.sendEmptyMessage(0);
	}
	
	final void updateEmptyView() {
		// With no entries the grid becomes INVISIBLE rather than GONE, so it keeps its place in
		// the layout while the tip shows.
		if (videoList.size() > 0) {
			refreshView.setVisibility(View.VISIBLE);
			emptyTipView.setVisibility(View.GONE);
			clearButton.setEnabled(true);
			clearButton.setClickable(true);
		} else {
			refreshView.setVisibility(View.INVISIBLE);
			emptyTipView.setVisibility(View.VISIBLE);
			clearButton.setEnabled(false);
			clearButton.setClickable(false);
		}
	}
	
	private void setupActionBar() {
		View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_customview_channel, null);
        backButton = (ImageButton) actionBarView.findViewById(R.id.ibtn_back);
        refreshButton = (ImageButton) actionBarView.findViewById(R.id.ibtn_refresh);
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        
        TextView titleTextView = (TextView) actionBarView.findViewById(R.id.tv_title);
        titleTextView.setText(R.string.watch_history);
        
    	// INVISIBLE keeps the button's space in the custom bar while hiding it.
    	refreshButton.setVisibility(View.INVISIBLE);
    	
    	// The button with id ibtn_search is reused as the clear button and gets the clear-history
    	// background.
    	clearButton = (ImageButton) actionBarView.findViewById(R.id.ibtn_search);
    	clearButton.setBackgroundResource(R.drawable.clear_history);
    	
    	clearButton.setOnClickListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(actionBarView);
	}
	
	void setLoadingState(boolean loading) {
		// Only state 3 changes visibility, so a reload in state 1 keeps the grid on screen. No
		// loading animation runs here.
		switch (state) {
		case 3:
			if (loading) {
				loadingLayout.setVisibility(View.VISIBLE);;
				refreshView.setVisibility(View.GONE);
	            errorLayout.setVisibility(View.GONE);;
	        } else {
	            loadingLayout.setVisibility(View.GONE);;
	            refreshView.setVisibility(View.VISIBLE);
	            errorLayout.setVisibility(View.GONE);;
	        }
			break;
		}
	}
	
	private void bindViews(RelativeLayout rootView) {
		refreshView = (PullToRefreshStaggeredGridView) rootView.findViewById(R.id.ptr_staggereGridView_base);
        
        gridView = (StaggeredGridView) refreshView.getRefreshableView();
		
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.network_loading);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.network_load_error);
		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		
		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
        gridView.setItemMargin(margin);
        gridView.setPadding(margin, 0, margin, 0);
        gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
        refreshView.setOnRefreshListener(new HistoryRefreshListener(HistoryActivity.this));
	}
	
	/**
	 * 提示没有更多数据，并结束刷新
	 */
	protected void initExitDialog2() {
		// setLoadingState runs before state becomes 4 because it acts only in state 3. On a first
		// load this hides the loading layout and shows the grid, then the pull-to-refresh
		// indicator is closed.
		Toast.makeText(HistoryActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
		setLoadingState(false);
		refreshView.onRefreshComplete();
		state = 4;
	}
	
	protected void reload() {
		reloadData();
	}

	private void reloadData() {
		// A reload re-reads the whole table, not only new rows.
		createExitPopup();
	}
	
	/**
	 * 删除缓存
	 */
	protected void clearHistory2() {
		// Deletes every history row; videoList in memory is not changed here.
		DBManager dbManager = new DBManager(this);
		dbManager.clearAllhistory();
		dbManager.closeDB();
	}
	
	private void showClearDialog() {
		// The confirm and cancel buttons share one ClearHistoryClickListener, which also holds the
		// dialog.
		Dialog dialog = new Dialog(this, R.style.Dialog_has_dim);
		View contentView = View.inflate(this, R.layout.confrim_clear_history, null);
		contentView.setBackgroundResource(R.drawable.dialog_bk);
		View.OnClickListener listener = new ClearHistoryClickListener(this, dialog);
		View button = contentView.findViewById(R.id.btn_1);
		button.setOnClickListener(listener);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		dialog.setContentView(contentView, ScreenUtil.getDialogLayoutParams());
		dialog.show();
	}
	
	@Override
	public void onClick(View view) {
		if (view == backButton) {
			finish();
		} else if (view == refreshButton) {
			// A manual refresh runs only after a finished load with a non-empty adapter. It
			// switches to state 1, so the following setLoadingState leaves the views as they are.
			if (state == 4 && adapter != null && adapter.getCount() != 0) {
				state = 1;
	    		setLoadingState(true);
	    		reload();
	    	}
        } else if (view == retryButton) {
        	// Retry returns to state 3 so the loading layout is shown before the table is read
        	// again.
        	state = 3;
        	setLoadingState(true);
        	reload();
        } else if (view == clearButton) {
        	showClearDialog();
        } 
	}
	
	/**
	 * Starts true and is cleared after the first event, so the WATCH_HISTORY event is sent at most
	 * once per activity instance, and only when UmengCountUtils.isReleased is true.
	 */
	boolean statsSent = true;
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.log(LOG_TAG, "onResume");
		
		if (timer != null) {
			timer.cancel();;
		}
		
		// A reload marked by the timer runs only in state 4 and with entries in the adapter; the
		// flag is cleared either way.
		if (reloadPending && state == 4) {
			if (adapter.getCount() != 0) {
				state = 1;
	    		reload();
	    	}
			reloadPending = false;
		}
		
		if (statsSent && UmengCountUtils.isReleased) {
			com.umeng.analytics.MobclickAgent.onEvent(this, "WATCH_HISTORY");
			statsSent = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log(LOG_TAG, "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Logger.log(LOG_TAG, "onStop");
		
		// Each stop schedules a one-shot task one hour later, and onResume cancels it if the user
		// returns sooner.
		timer = new Timer();
		timer.schedule(new ReloadTimerTask(), DateUtils.HOUR_IN_MILLIS);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer thread, so the task cannot fire after destruction.
		if (timer != null) {
			timer.cancel();
		}
		Logger.log(LOG_TAG, "onStop");
	}
	
	@SuppressWarnings("unused")
	private Animation createSpinAnimation() {
		// Turns a full 360 degrees around the view's centre, at half its width and half its
		// height.
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        LinearInterpolator lin = new LinearInterpolator();
        // One turn every 1000 ms, repeated forever; the linear interpolator keeps the speed
        // constant.
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(lin);
        return rotate;
	}
	
	/**
	 * 设置适配器（仅在尚未设置时）
	 */
	final void setupAdapter() {
		// The grid has no adapter only before the first call, so the list and listener are wired
		// once.
		StaggeredAdapterForHistoryActivity adapter2 = (StaggeredAdapterForHistoryActivity) gridView.getAdapter();
		if (adapter2 == null) {
			adapter = new StaggeredAdapterForHistoryActivity(this, videoList);
			adapter.setOnNotifyDataSetChangedListener(new HistoryAdapterListener(HistoryActivity.this));
			gridView.setAdapter(adapter);
		}
	}
	
	/**
	 * Call this before restoreScrollState; until then scrollState is null.
	 */
	public void saveScrollState() {
		scrollState = gridView.onSaveInstanceState();
	}

	public void restoreScrollState() {
		gridView.onRestoreInstanceState(scrollState);
	}
	
	private class ReloadTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer's background thread and only sets the flag; the reload itself
			// happens later in onResume.
			reloadPending = true;
		}
	}
	
}
