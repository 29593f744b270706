/*
 * Shows a pull-to-refresh staggered grid of heroes fetched from a per-tab URL through one
 * HttpHelper. The shared loadMode field records which request is in flight: 3 first load, 1
 * pull-down refresh, 0 load more, 4 finished. HeroRefreshListener and the click and visibility
 * handlers set it before a request, HeroRequestCallback sets it back to 4 afterwards, and
 * setLoading and handleResponse branch on it. Parsed items go into one ObservableList2 that the
 * HeroAdapter is built on once, so later loads change that list in place. A timer started when the
 * fragment is hidden arms a one-time refresh for the next show after an hour.
 */
package com.privetix.android.fragment2;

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

import com.privetix.android.R;
import com.privetix.android.adapter2.HeroAdapter;
import com.privetix.android.base.TrackedFragment;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.HeroInfo;
import com.privetix.android.entity.TabInfo;
import com.privetix.android.listener.GoToTopListener;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeroFragment2 extends TrackedFragment implements View.OnClickListener {

	private static final String TAG = "HeroFragment";
	
	protected int tabId;
	protected String listUrl;
	private View rootView;

	private ObservableList2<HeroInfo> heroList;
	protected HeroAdapter adapter = null;
	
	private Parcelable scrollState;

	// view
	PullToRefreshStaggeredGridView pullToRefreshView;
	protected StaggeredGridView gridView;
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	private Button retryButton;
	ImageView loadingImage;
	
	private Timer hideTimer;
	private boolean pendingRefresh;
	
	protected HttpHelper heroLoader;
	protected HttpHelper.LoadCallback loadCallback = new HeroRequestCallback(this);
	// 0 load more, 1 pull-down refresh, 3 first load, 4 finished
	public int loadMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		TabInfo info = getArguments().getParcelable("tabInfo");
		// Integer.valueOf throws NumberFormatException if the tab id is not a plain integer
		// string.
		tabId = Integer.valueOf(info.id);
		// Keeps everything before the last "appver" in the tab URL and appends this app's version
		// and page 1. For example, "…/list_appver-x.html" with version "2.1" becomes
		// "…/list_appver-a2.1_page-1.html". If "appver" is absent, lastIndexOf returns -1 and
		// substring throws.
		listUrl = info.url.substring(0, info.url.lastIndexOf("appver"));
		listUrl += "appver-a" + DeviceUtil.getVersionName(getActivity()) + "_page-1.html";
		
		heroList = new ObservableList2<HeroInfo>();
		// The loader, its callback and heroList are created once per fragment instance and outlive
		// view recreation, which lets onCreateView reuse loaded data.
		heroLoader = new HttpHelper(listUrl);
		heroLoader.setCallback(loadCallback);
		
		pageName = "HeroFragment";
		if(info != null){
			pageName = info.name;
		}
	}

	/**
	 * Only acts during a first load (mode 3), swapping the full-screen loading layout and spinner
	 * with the grid. In the other modes the pull-to-refresh header is the only indicator, so calls
	 * do nothing.
	 */
	protected void setLoading(boolean b) {
		switch (loadMode) {
		case 3:

			if (b) {
				loadingLayout.setVisibility(View.VISIBLE);
				ScreenUtil.setLoadingAnimation(loadingImage, b);
				pullToRefreshView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				ScreenUtil.setLoadingAnimation(loadingImage, b);
				pullToRefreshView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}

			break;
		}
	}

	/**
	 * The retry button inside the error layout restarts a first load through onClick.
	 */
	final void showErrorView() {
		loadingLayout.setVisibility(View.GONE);
		pullToRefreshView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	protected void initViews(View view) {
		pullToRefreshView = (PullToRefreshStaggeredGridView) view.findViewById(R.id.ptr_staggereGridView_base);
		gridView = pullToRefreshView.getRefreshableView();
		loadingLayout = (RelativeLayout) view.findViewById(R.id.network_loading);
		loadingImage = (ImageView)loadingLayout.findViewById(R.id.loading_image);
		
		errorLayout = (RelativeLayout) view.findViewById(R.id.network_load_error);
		retryButton = (Button)errorLayout.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		// The same margin is used for item spacing and for left/right padding, so the outer
		// gutters match the gaps between columns.
		int marginLeftRight = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		gridView.setItemMargin(marginLeftRight);
		gridView.setPadding(marginLeftRight, 0, marginLeftRight, 0);
		gridView.setSelector(getResources().getDrawable(android.R.color.transparent)); 
		pullToRefreshView.setFilterTouchEvents(true);
		
		// The listener writes loadMode and calls heroLoader directly, so both fields must stay
		// visible within the package.
		pullToRefreshView.setOnRefreshListener(new HeroRefreshListener(HeroFragment2.this));
		
		ImageButton goToTop = (ImageButton) view.findViewById(R.id.ibtn_scroll_to_top);
		gridView.setOnTouchListener(new GoToTopListener(getActivity(), goToTop, gridView));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_base_hero_frag, container, false);
		initViews(rootView);
		// When the view is rebuilt with data already loaded, the existing adapter is reattached
		// instead of fetching again. The adapter is non-null here because setupAdapter always runs
		// right after the list is first filled.
		if (heroList.size() > 0) {
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			loadMode = 3;
			setLoading(true);
			heroLoader.onStart();
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Logger.log(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		// Cancelling stops the timer's background thread, so no reset fires after destruction.
		if(hideTimer != null){
			hideTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Logger.log(TAG, "setUserVisibleHint visible");
			if(hideTimer != null){
				hideTimer.cancel();
			}
			// If the hour has passed and no request is running, the first page is reloaded as a
			// pull-down refresh. If a request is still running, the flag stays set and the refresh
			// waits for a later show.
			if (pendingRefresh && loadMode == 4) {
				if (heroList != null) {
					loadMode = 1;
					setLoading(true);
					heroLoader.onStart();
				}
				pendingRefresh = false;
			}
		} else {
			Logger.log(TAG, "setUserVisibleHint invisible");
			if(hideTimer != null){
				hideTimer.cancel();
			}
			// A cancelled Timer cannot schedule again, so each hide creates a new one and restarts
			// the one-hour (3,600,000 ms) countdown.
			hideTimer = new Timer();
			hideTimer.schedule(new PendingResetTask(), 3600000L);
		}
	}

	
	/**
	 * Runs on the timer's thread and only sets the flag; the reload itself happens in the
	 * UI-thread visibility callback.
	 */
	private class PendingResetTask extends TimerTask{
		@Override
		public void run() {
			pendingRefresh = true;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == retryButton) {
			loadMode = 3;
			setLoading(true);
			heroLoader.onStart();
		} 
	}

	/**
	 * Builds the adapter only while the grid has none, and attaches the scroll-state hook there.
	 * Later calls leave the existing adapter in place, and it keeps reading the same heroList
	 * instance.
	 */
	private void setupAdapter() {
		HeroAdapter adapter = (HeroAdapter) gridView.getAdapter();
		if (adapter == null) {
			this.adapter = new HeroAdapter(getActivity(), heroList, heroLoader);
			this.adapter.setScrollStateListener(new HeroAdapterCallback(HeroFragment2.this));
			gridView.setAdapter(this.adapter);
			this.adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Expects a JSON object with a "data" array. A non-empty array is parsed: refresh (1) and
	 * first load (3) replace the list, while load more (0) appends. An empty or missing array
	 * gives the error view on first load, a failure toast on refresh, or a "no more data" toast on
	 * load more. None of these are shown once the fragment is detached.
	 */
	protected void handleResponse(String responseString) {
		JSONObject obj;
		try {
			obj = new JSONObject(responseString);
			Log.i(TAG, "obj == " + obj);
			JSONArray array = obj.isNull("data") ? null : obj.getJSONArray("data");

			if (array != null && array.length() > 0) {
				ArrayList<HeroInfo> heroInfoList2 = parseHeroList(array);
				// If the array holds no JSON objects, the list is left untouched, but the adapter
				// setup and loading reset below still run.
				if (heroInfoList2 != null && heroInfoList2.size() > 0) {
					if (loadMode == 1) {
						heroList.clear();
						if (isAdded()) {
							Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success),Toast.LENGTH_SHORT).show();
						}
					} else if(loadMode == 3) {
						heroList.clear();
					}
					heroList.addAll(heroInfoList2);
				}
				setupAdapter();
				setLoading(false);
			} else if (isAdded()) {
				if (loadMode == 3) {
					showErrorView();
				} else if (loadMode == 1) {
					setLoading(false);
					Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail),
							Toast.LENGTH_SHORT).show();
				} else if(loadMode == 0) {
					Toast.makeText(getActivity(), getString(R.string.loading_no_more_data),
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is logged; on first load the error view is shown.
			e.printStackTrace();
			if (loadMode == 3) {
				showErrorView();
			}
		}
	}
	
	/**
	 * Entries that are not JSON objects give null from optJSONObject and are skipped. For example,
	 * [{…}, 5, {…}] yields two heroes.
	 */
	private ArrayList<HeroInfo> parseHeroList(JSONArray array){
		ArrayList<HeroInfo> heros = new ArrayList<HeroInfo>();
		for (int i=0;i<array.length();i++) {
			JSONObject obj = array.optJSONObject(i);
			if(obj != null){
				HeroInfo hero = new HeroInfo(obj);
				heros.add(hero);
			}
		}
		return heros;
	}
	
	/**
	 * Only one saved state is kept in memory, and each save overwrites it; restore uses whatever
	 * was saved last.
	 */
	public void saveScrollState(){
		scrollState = gridView.onSaveInstanceState();
	}
	
	public void restoreScrollState(){
		gridView.onRestoreInstanceState(scrollState);
	}
}
