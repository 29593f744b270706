/*
 * Lists the videos behind the "HeroInfo" intent extra in a pull-to-refresh staggered grid, with a
 * banner ad. onCreate rewrites the HeroInfo URL to request page 1 for the installed app version,
 * hands it to an HttpHelper whose callback is a HeroLoaderListener, and starts loading in state 3
 * with the loading layout shown. setupAdapter creates the grid adapter once, over the shared
 * videoList, focusList and loader. One hour after onStop a timer marks the data stale, and the
 * next onResume reloads it if the first load has finished. Retry restarts the first load.
 */
package com.privetix.android.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter2.StaggeredGridAdapter;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.HeroInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.listener.GoToTopListener;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.view.MyActionBarView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeroActivity extends BaseSherlockActivity2 implements View.OnClickListener {
	private static final String LOG_TAG = "HeroActivity";
	
	HeroInfo heroInfo = null;
	/**
	 * 数据加载
	 */
	HttpHelper loader;
	/**
	 * The callback gets this activity. onCreate attaches it to the loader before calling onStart.
	 */
	protected HttpHelper.LoadCallback loaderListener = new HeroLoaderListener(this);
	
	/**
	 * 视频集合，保存视频数据的地方
	 */
	ObservableList2<VideoInfo> videoList;
	
	/**
	 * Shared with the adapter created in setupAdapter, together with videoList and loader.
	 */
	private ObservableList2<FocusInfo> focusList;
	
	/**
	 * 表格的滚动和局部加载支持
	 */
	PullToRefreshStaggeredGridView refreshView;
	private StaggeredGridView gridView;
	
	ImageView loadingImage;
	private StaggeredGridAdapter adapter;
	
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	private Button retryButton;
	
	private Timer timer;
	/**
	 * Set by ReloadTimerTask on the timer thread and cleared in onResume once it has been checked.
	 */
	private boolean reloadPending;
	
	// 3: 首次加载中, 4: 加载完成, 1: 重新加载中
	int state;
	
	/**
	 * Grid state captured by createExitPopup and applied again by initExitDialog2.
	 */
	private Parcelable scrollState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout rootView = (RelativeLayout) View.inflate(this, R.layout.fragment_base_channel_activity, null);
		bindViews(rootView);
		addToContainer(rootView);
		
		ImageButton scrollToTopButton = (ImageButton) findViewById(R.id.ibtn_scroll_to_top);
		gridView.setOnTouchListener(new GoToTopListener(HeroActivity.this, scrollToTopButton, gridView));
		
		heroInfo  = getIntent().getParcelableExtra("HeroInfo");
		
		String url = heroInfo.d;
		// The URL must contain "appver", otherwise lastIndexOf returns -1 and substring throws.
		// Everything from the last "appver" on is replaced: "hero_7_appver-a1.0_page-3.html" with
		// version name "2.1" becomes "hero_7_appver-a2.1_page-1.html".
		String temp = url.substring(0, url.lastIndexOf("appver"));
		url = temp + "appver-a" + DeviceUtil.getVersionName(this) + "_page-1.html";
		umengPageDisabled = false;
		pageName = heroInfo.b;
		
		setupActionBar();
		
		focusList = new ObservableList2<FocusInfo>();
		loader = new HttpHelper(url);		
		videoList = new ObservableList2<VideoInfo>();
		loader.setCallback(loaderListener);
		// State 3 is set first because setLoadingState changes the views only in that state.
		state = 3;
		setLoadingState(true);
		loader.onStart();
		
		// banner
        adContainer = (LinearLayout) findViewById(R.id.AdLinearLayout);
        AdControler.getInstance().initAppConnectAndAD(this, adContainer, false);
	}
	
	private void setupActionBar() {
		MyActionBarView targetView = new MyActionBarView(this);
		
		targetView.setTitle(heroInfo.b);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(targetView);
	}

	final void showErrorView() {
		loadingLayout.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
	}
	
	void setLoadingState(boolean loading) {
		// Only state 3 changes anything. In states 1 and 4 the views and the animation stay as
		// they are, so a reload keeps the grid on screen.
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
			// The loading image animation starts and stops together with the loading layout.
			ScreenUtil.setLoadingAnimation(loadingImage, loading);
			break;
		default:
			break;
		}
	}
	
	private void bindViews(RelativeLayout rootView) {
		refreshView = (PullToRefreshStaggeredGridView) rootView.findViewById(R.id.ptr_staggereGridView_base);
        
        gridView = (StaggeredGridView) refreshView.getRefreshableView();
		
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.network_loading);
		loadingImage = (ImageView) loadingLayout.findViewById(R.id.loading_image);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.network_load_error);
		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		
		// The same margin is used between items and as left and right padding. With 8 px, the
		// outer edges get the same 8 px gap as the columns.
		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
        gridView.setItemMargin(margin);
        gridView.setPadding(margin, 0, margin, 0);
        gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
        refreshView.setOnRefreshListener(new HeroRefreshListener(HeroActivity.this));
	}
	
	@Override
	public void onClick(View view) {
		if (view == retryButton) {
			// Going back to state 3 lets setLoadingState show the loading layout again before the
			// load restarts.
			state = 3;
			setLoadingState(true);
			loader.onStart();
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.log(LOG_TAG, "onResume");
		
		// Cancels a timer from onStop that has not fired yet, so coming back within the hour
		// triggers no reload.
		if (timer != null) {
			timer.cancel();;
		}
		
		// Example: resumed 90 minutes after onStop, the task has run, so with state 4 and a
		// non-empty adapter the data is fetched again in state 1. The flag is cleared even when
		// the adapter is empty.
		if (reloadPending && state == 4) {
			if (adapter != null && adapter.getCount() != 0) {
				state = 1;
	    		loader.onStart();
	    	}
			reloadPending = false;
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
		
		// Each onStop starts a new Timer whose single task fires once, one hour later.
		timer = new Timer();
		timer.schedule(new ReloadTimerTask(), DateUtils.HOUR_IN_MILLIS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log(LOG_TAG, "onStop");
		// Cancelling stops the timer thread, so the task cannot run after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Returns null for a null or empty array, and also when any element throws JSONException,
	 * dropping videos already read. Otherwise the list keeps the array order.
	 */
	ArrayList<VideoInfo> parseVideos(JSONArray jsonArray) {
		try {
			if (jsonArray == null || jsonArray.length() <= 0) {
				return null;
			}
			
			ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>(jsonArray.length());
				
			for (int i = 0; i < jsonArray.length(); ++i) {
				videos.add(new VideoInfo((JSONObject) jsonArray.get(i)));
			}
			
			return videos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private LinearLayout adContainer = null;
	
	/**
	 * 设置适配器（仅在尚未设置时）
	 */
	final void setupAdapter() {
		// The grid has no adapter until the first call, so later calls keep the existing adapter
		// and its lists.
		StaggeredGridAdapter adapter2 = (StaggeredGridAdapter) gridView.getAdapter();
		if (adapter2 == null) {
			adapter = new StaggeredGridAdapter(this, videoList, focusList, loader);
			adapter.setDataChangeListener(new HeroAdapterListener(HeroActivity.this));
			gridView.setAdapter(adapter);
		}
	}
	
	private class ReloadTimerTask extends TimerTask {
		@Override
		public void run() {
			reloadPending = true;
		}
	}
	
	public void createExitPopup() {
		// Call this before initExitDialog2; until then scrollState is null.
		scrollState = gridView.onSaveInstanceState();
	}

	public void initExitDialog2() {
		gridView.onRestoreInstanceState(scrollState);
	}
	
}
