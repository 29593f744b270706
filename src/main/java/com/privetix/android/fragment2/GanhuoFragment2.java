/*
 * Shows one tab's list of GanhuoInfo entries in a one-column staggered grid with pull-to-refresh.
 * The request URL comes from the TabInfo argument and is fetched through an HttpHelper. Its
 * callback, GanhuoResponseHandler, hands each body to parseResponse, which fills items according
 * to loadState. The same HttpHelper is also passed to GanhuoAdapter. After the fragment has been
 * hidden for an hour a timer sets needsReload, and the next time it becomes visible while idle it
 * refreshes.
 */
package com.privetix.android.fragment2;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.GanhuoAdapter;
import com.privetix.android.base.TrackedFragment;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.GanhuoInfo;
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

public class GanhuoFragment2 extends TrackedFragment implements
		OnClickListener {

	private static final String TAG = "GanhuoFragment";
	protected GanhuoAdapter adapter;
	/**
	 * Built in onCreate with the rebuilt URL. onStart is called for first loads, refreshes,
	 * retries and timed reloads.
	 */
	protected HttpHelper dataFetcher;
	private Parcelable listState;
	ImageView loadingImage;
	private Timer timer;
	private boolean needsReload;
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	private Button retryButton;
	protected StaggeredGridView gridView;
	protected ObservableList2<GanhuoInfo> items;
	// 0 loading more, 1 refreshing, 3 first load, 4 idle
	public int loadState;
	PullToRefreshStaggeredGridView refreshLayout;
	protected String url;
	/**
	 * Created in the constructor so that it already exists when onCreate attaches it to
	 * dataFetcher.
	 */
	protected HttpHelper.LoadCallback responseHandler;
	private View rootView;
	TabInfo tabInfo = null;

	public GanhuoFragment2() {
		adapter = null;
		responseHandler = new GanhuoResponseHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		if (args != null) {
			// Reads the "tabInfo" parcelable from the arguments.
			tabInfo = (TabInfo) args.getParcelable("tabInfo");
		}
		url = tabInfo.url.substring(0, tabInfo.url.lastIndexOf("appver"));
		url = (new StringBuilder()).append(url).append("appver-a")
				.append(DeviceUtil.getVersionName(getActivity())).append("_page-")
				.append(1).append(".html").toString();
		Log.e("test", "baseUrl == " + url);
		Log.e("test", "baseUrl == " + url);
		Log.e("test", "baseUrl == " + url);
		items = new ObservableList2<GanhuoInfo>();
		this.dataFetcher = new HttpHelper(url);
		this.dataFetcher.setCallback(responseHandler);
		// The page name is the tab title, or TAG when there is no tab.
		if (tabInfo != null) {
			this.pageName = tabInfo.title;
		} else {
			this.pageName = TAG;
		}
	}

	final void showNetworkError() {
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Acts only on a first load (state 3), swapping the loading layout and the grid and starting
	 * or stopping the loading image animation; other states are left alone.
	 */
	protected void setLoadingVisible(boolean visible) {
		switch (loadState) {
		case 3:
			if (visible) {
				loadingLayout.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}
			ScreenUtil.setLoadingAnimation(loadingImage, visible);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up every view and attaches the retry, refresh and scroll-to-top listeners, so it must
	 * run before any show or loading method.
	 */
	protected void setupViews(View rootView) {
		refreshLayout = (PullToRefreshStaggeredGridView) rootView
				.findViewById(R.id.ptr_staggereGridView_base);
		gridView = refreshLayout.getRefreshableView();
		loadingLayout = (RelativeLayout) rootView
				.findViewById(R.id.network_loading);
		loadingImage = (ImageView) loadingLayout
				.findViewById(R.id.loading_image);
		errorLayout = (RelativeLayout) rootView
				.findViewById(R.id.network_load_error);
		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		gridView.setColumnCount(1);
		int offset = getResources().getDimensionPixelSize(
				R.dimen.gridview_item_margin);
		gridView.setItemMargin(offset);
		gridView.setPadding(offset, 0, offset, 0);
		gridView.setSelector(getResources().getDrawable(
				android.R.color.transparent));
		refreshLayout.setFilterTouchEvents(true);
		refreshLayout.setOnRefreshListener(new GanhuoRefreshListener(this));

		final ImageButton scrollTotopBtn = (ImageButton) rootView
				.findViewById(R.id.ibtn_scroll_to_top);
		gridView.setOnTouchListener(new GoToTopListener(getActivity(),
				scrollTotopBtn, gridView));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_base, container, false);
		setupViews(rootView);
		// Items left from an earlier view are shown again with the existing adapter; an empty list
		// starts a first load with the loading layout visible.
		if (items.size() > 0) {
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			loadState = 3;
			setLoadingVisible(true);
			dataFetcher.onStart();
		}
		// Creates the adapter only if the grid has none, so on a first load it starts with the
		// empty list, which the reply later fills.
		setupAdapter();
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
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible cancels the timer and reloads only if the hour already passed and the
		// state is idle; hiding schedules ResumeTask after 3,600,000 ms.
		if (isVisibleToUser) {
			Logger.log(TAG, "setUserVisibleHint visible");
			if (timer != null) {
				timer.cancel();
			}
			if (needsReload) {
				if (loadState == 4) {
					if (items != null) {
						loadState = 1;
						setLoadingVisible(true);
						dataFetcher.onStart();
					}
					needsReload = false;
				}
			}
		} else {
			Logger.log(TAG, "setUserVisibleHint invisible");
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new ResumeTask(), 60 * 60 * 1000);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == retryButton) {
			// A retry is a first load, so the loading layout replaces the error layout and the
			// reply replaces the list.
			loadState = 3;
			setLoadingVisible(true);
			dataFetcher.onStart();
		}

	}

	/**
	 * Returns null for a null or empty array and for any JSONException, discarding the whole
	 * batch.
	 */
	private ArrayList<GanhuoInfo> parseItems(JSONArray array) {
		try {
			if (array == null || array.length() <= 0) {
				return null;
			}
			final int len = array.length();
			final ArrayList<GanhuoInfo> items = new ArrayList<GanhuoInfo>(array.length());
			for (int i = 0; i < len; i++) {
				GanhuoInfo info = new GanhuoInfo((JSONObject) array.get(i));
				items.add(info);
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Does nothing once the grid has an adapter; the adapter wraps items, so later changes go
	 * through that shared list.
	 */
	private void setupAdapter() {
		GanhuoAdapter currentAdapter = (GanhuoAdapter) gridView.getAdapter();
		if (currentAdapter == null) {
			adapter = new GanhuoAdapter(getActivity(), items, dataFetcher);
			adapter.setEdgeListener(new GanhuoEdgeListener(this));
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the "data" array. A non-empty result is merged by loadState: refresh (1) and first
	 * load (3) clear the list first, and load-more (0) appends. The result then hides the loading
	 * layout.
	 */
	protected void parseResponse(String content) {
		try {
			JSONObject json = new JSONObject(content);
			Log.e(TAG, "obj == " + json);
			JSONArray dataArray = json.isNull("data") ? null : json
					.getJSONArray("data");
			if (dataArray != null && dataArray.length() > 0) {
				ArrayList<GanhuoInfo> parsedItems = parseItems(dataArray);
				if (parsedItems != null && parsedItems.size() > 0) {
					if (loadState == 1) {
						items.clear();
						if (isAdded()) {
							Toast.makeText(getActivity(),
									getResources().getString(R.string.refresh_success),
									Toast.LENGTH_SHORT).show();
						}
					} else if (loadState == 3) {
						items.clear();
					}
					items.addAll(parsedItems);
				}
				setupAdapter();
				setLoadingVisible(false);
			} else if (isAdded()) {
				if (loadState == 3) {
					showNetworkError();
				} else if (loadState == 1) {
					setLoadingVisible(false);
					Toast.makeText(getActivity(),
							getResources().getString(R.string.refresh_fail),
							Toast.LENGTH_SHORT).show();
				} else if (loadState == 0) {
					// Unlike the exchange handler, no page counter is rolled back here.
					Toast.makeText(getActivity(),
							getString(R.string.loading_no_more_data),
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException jsonexception) {
			// A malformed body is logged, and a first load shows the error layout; the caller
			// still resets loadState to 4.
			jsonexception.printStackTrace();
			if (loadState == 3) {
				showNetworkError();
			}
		}
	}

	/**
	 * Runs on the Timer thread and only sets needsReload for setUserVisibleHint to act on.
	 */
	private class ResumeTask extends TimerTask {

		@Override
		public void run() {
			needsReload = true;
		}

	}

	public void saveScrollState() {
		listState = gridView.onSaveInstanceState();
	}

	public void restoreScrollState() {
		gridView.onRestoreInstanceState(listState);
	}
}
