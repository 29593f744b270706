/*
 * Shows a one-column list of StarInfo items fetched through ApiRequest. onCreate builds starList
 * and the request, with StarListRequestCallback as its callback; onCreateView builds the views and
 * attaches a StarAdapter over starList. Pull gestures set loadState and start or stop the request,
 * and the callback passes each body to parseResponse, which fills starList, before setting
 * loadState to 4. While the fragment is hidden, a one-hour timer marks a pending reload, which
 * runs the next time the fragment becomes visible.
 */
package com.privetix.android.fragment2;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.StarAdapter;
import com.privetix.android.base.TrackedFragment;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.listener.GoToTopListener;
import com.privetix.android.net.ApiRequest;
import com.privetix.android.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 大神列表 */
public class StarListFragment extends TrackedFragment implements View.OnClickListener {

	private static final String LOG_TAG = "MyWebViewFragment";
	protected StaggeredGridView gridView;
	PullToRefreshStaggeredGridView refreshView;

	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	private Button retryButton;
	private View rootView;
	private Parcelable savedState;
	
	protected StarAdapter adapter = null;

	/**
	 * Created once in onCreate, so it survives view recreation; parseResponse clears it in modes 1
	 * and 3 and appends to it in any other mode.
	 */
	protected ObservableList2<StarInfo> starList;

	/**
	 * 3 is a full-screen load (retry), 1 a pull-down refresh, and 0 a load-more; the callback sets
	 * it to 4 after every response. Its initial value is 0.
	 */
	public int loadState;

	/**
	 * Filled at most while empty: from the first response whose "focus" array yields any items.
	 */
	private ArrayList<FocusInfo> focusList;
	protected ApiRequest api;
	protected String requestTag;
	/**
	 * A field initializer runs before onCreate, so the callback exists when api.setCallback is
	 * called there.
	 */
	protected ApiRequest.DataLoaderListener responseCallback = new StarListRequestCallback(this);

	public StarListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		
		requestTag = "test";
		starList = new ObservableList2<StarInfo>();
		api = new ApiRequest(requestTag);
		api.setCallback(responseCallback);
		pageName = LOG_TAG;
	}

	final void showErrorView() {
		loadingLayout.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Acts only when loadState is 3; in any other state, including 1 set by pull-down and by the
	 * hourly reload, the views stay as they are.
	 */
	protected void showLoadingState(boolean start) {
		switch (loadState) {
		case 3:
			if (start) {
				loadingLayout.setVisibility(View.VISIBLE);
				refreshView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				refreshView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Must run before any show method or callback touches these views; refreshView is looked up
	 * first because gridView comes from it.
	 */
	protected void initViews(View rootView) {

		refreshView = (PullToRefreshStaggeredGridView) rootView.findViewById(R.id.ptr_staggereGridView_base);
		gridView = refreshView.getRefreshableView();

		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.network_loading);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.network_load_error);

		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		gridView.setColumnCount(1);// 设置列数

		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		gridView.setItemMargin(margin);
		gridView.setPadding(margin, 0, margin, 0);
		gridView.setSelector(getResources().getDrawable(android.R.color.transparent));

		refreshView.setFilterTouchEvents(true);
		refreshView.setOnRefreshListener(new StarListRefreshListener(this));
		ImageButton btnScrollToTop = (ImageButton) rootView.findViewById(R.id.ibtn_scroll_to_top);
		gridView.setOnTouchListener(new GoToTopListener(getActivity(), btnScrollToTop, gridView));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(LOG_TAG, "onCreateView");

		// No request is started here; refreshAdapter attaches the adapter over the existing
		// starList, so items from an earlier view show at once.
		rootView = inflater.inflate(R.layout.fragment_base, container, false);
		initViews(rootView);
		refreshAdapter();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(LOG_TAG, "onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Logger.log(LOG_TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		// A Timer built with new Timer() keeps a non-daemon thread alive until cancel(), so the
		// pending task is dropped here.
		if (reloadTimer != null) {
			reloadTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Set by ReloadTimerTask on the timer thread and read on the UI thread in setUserVisibleHint.
	 */
	private boolean pendingReload;
	private Timer reloadTimer;
	/**
	 * Each hide cancels any earlier timer and starts a fresh one-hour timer, and each show cancels
	 * it. Hidden for 70 minutes, the task runs at 60, so on showing with loadState 4 a refresh
	 * starts. Hidden for 50 minutes, the timer is cancelled first and nothing reloads. If
	 * loadState is not 4 when shown, the flag stays true for a later show.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser) {//显示
			Logger.log(LOG_TAG, "setUserVisibleHint visible");
			if (reloadTimer != null) {
				reloadTimer.cancel();
			}
			if (pendingReload && loadState == 4) {//1小时都没显示
				if (starList != null) {
					loadState = 1;
					showLoadingState(true);
					api.onStart();
				}
				pendingReload = false;
			}
		} else {//没显示
			Logger.log(LOG_TAG, "setUserVisibleHint invisible");
			if (reloadTimer != null) {
				reloadTimer.cancel();
			}
			reloadTimer = new Timer();
			long oneHour = 60 * 60 * 1000L;
			reloadTimer.schedule(new ReloadTimerTask(), oneHour);
		}
	}

	/**
	 * Runs on the timer thread and so touches only the flag, never the views.
	 */
	private class ReloadTimerTask extends TimerTask {

		@Override
		public void run() {
			pendingReload = true;
		}
	}
	
	@Override
	public void onClick(View v) {
		// State 3 makes showLoadingState show the full-screen loading view, and makes
		// parseResponse replace the list rather than append to it.
		if (v == retryButton) {
			loadState = 3;
			showLoadingState(true);
			api.onStart();
		}
	}
	/**
	 * Returns null for a null or empty array, and also on any JSONException, which discards the
	 * items parsed so far.
	 */
	private ArrayList<StarInfo> parseStars(JSONArray videos) {
		ArrayList<StarInfo> list = null;
		try {
			if (videos != null && videos.length() > 0) {
				list = new ArrayList<StarInfo>(videos.length());
				for (int i = 0; i < videos.length(); i++) {
					StarInfo video = new StarInfo((JSONObject) videos.get(i));
					list.add(video);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * Follows the same rules as parseStars: null for a missing or empty array or on a
	 * JSONException.
	 */
	private ArrayList<FocusInfo> parseFocus(JSONArray focus) {
		ArrayList<FocusInfo> list = null;
		try {
			if (focus != null && focus.length() > 0) {
				list = new ArrayList<FocusInfo>(focus.length());
				for (int i = 0; i < focus.length(); i++) {
					FocusInfo video = new FocusInfo((JSONObject) focus.get(i));
					list.add(video);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * An adapter is created only when the grid has none; if one is already attached, nothing is
	 * done here.
	 */
	private void refreshAdapter() {
		StarAdapter adt = (StarAdapter) gridView.getAdapter();
		if (adt == null) {
			adapter = new StarAdapter(getActivity(), starList, api);
			adapter.setScrollListener(new StarListLoadMoreListener(this));
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * JSONObject.isNull is true for a missing key as well as a JSON null, so an absent "video"
	 * counts as no data. For example, {"video":[a,b]} in mode 1 clears starList, shows a toast and
	 * appends a and b, while in mode 0 the two items are appended to the list. An empty "video"
	 * shows the error view in mode 3, a refresh-failed toast in 1 and a no-more-data toast in 0. A
	 * malformed body is only printed.
	 */
	protected void parseResponse(String responseString) {
		JSONObject json = null;
		JSONArray video = null;
		JSONArray focus = null;
		try {
			json = new JSONObject(responseString);

			video = json.isNull("video") ? null : json.getJSONArray("video");
			focus = json.isNull("focus") ? null : json.getJSONArray("focus");
			if (video != null && video.length() > 0) {

				if (focusList == null || focusList.size() == 0){
					ArrayList<FocusInfo> foci = parseFocus(focus);
					if (foci != null && foci.size() > 0) {
						focusList = new ArrayList<FocusInfo>();
						focusList.addAll(foci);
					}
				}
				ArrayList<StarInfo> videos = parseStars(video);
				if (videos != null && videos.size() > 0) {
					if (loadState == 1) {
						starList.clear();
						Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
					} else if (loadState == 3) {
						starList.clear();
					}
					starList.addAll(videos);
				}
				refreshAdapter();
				showLoadingState(false);
			} else {// 无数据
				if (loadState == 3) {
					showErrorView();
				} else if (loadState == 1) {
					showLoadingState(false);
					Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
				} else if (loadState == 0) {
					Toast.makeText(getActivity(), getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Called by StarListLoadMoreListener only while loadState is 0.
	 */
	public void saveScrollState(){  
        savedState = gridView.onSaveInstanceState();  
    }  
	
    public void restoreScrollState(){  
        gridView.onRestoreInstanceState(savedState);  
    }  
}
