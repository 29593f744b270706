/*
 * Shows a single-column pull-to-refresh grid of StarInfo items loaded through an ApiRequest for a
 * fixed category, with a loading view and an error view with a retry button. Retry, the pull
 * gestures in InfoRefreshListener and the auto-refresh set state and then call the loader. Results
 * come back through InfoResponseHandler, which calls handleResponse and then sets state to 4. The
 * adapter wraps the shared starList together with the loader, so clearing and adding to starList
 * is how new data reaches the grid. Hiding the fragment arms a one-hour timer whose flag triggers
 * a refresh when the fragment becomes visible again.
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
import com.privetix.android.listener.GoToTopListener;
import com.privetix.android.adapter2.StarAdapter;
import com.privetix.android.base.TrackedFragment;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.net.ApiRequest;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends TrackedFragment implements View.OnClickListener {
	private static final String TAG = "WebViewOfInfomationFragment";
	private View rootView;
	private RelativeLayout errorView;
	private RelativeLayout loadingView;
	private Button retryButton;
	protected StaggeredGridView gridView;
	PullToRefreshStaggeredGridView refreshView;
	/**
	 * Created once in onCreate and handed to each adapter, so it is changed in place with clear
	 * and addAll rather than replaced.
	 */
	protected ObservableList2<StarInfo> starList;
	protected StarAdapter adapter = null;
	protected String category;
	// 0: loading more, 1: refreshing, 3: first load, 4: idle
	public int state;
	private Timer timer;
	private boolean pendingRefresh;
	/**
	 * Grid position captured by saveState and applied again by restoreState.
	 */
	private Parcelable scrollState;
	protected ApiRequest loader;
	/**
	 * Stays null until a reply carries both video and focus items; once it is filled, later focus
	 * data is not parsed again.
	 */
	private ArrayList<FocusInfo> focusList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		category = "test";
		starList = new ObservableList2<StarInfo>();
		loader = new ApiRequest(category);
		loader.setCallback(loaderListener);
		this.pageName = TAG;
	}

	final void showErrorView() {
		loadingView.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	protected void updateVisibility(boolean hasData) {
		switch (state) {

		case 3:
			if (hasData) {
				loadingView.setVisibility(View.VISIBLE);
				refreshView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
			} else {
				loadingView.setVisibility(View.GONE);
				refreshView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * setColumnCount(1) turns the staggered grid into a single column, and the item margin doubles
	 * as side padding. GoToTopListener is handed the back-to-top button and watches touches on the
	 * grid.
	 */
	protected void initViews(View rootView) {
		refreshView = (PullToRefreshStaggeredGridView) rootView.findViewById(R.id.ptr_staggereGridView_base);
		gridView = refreshView.getRefreshableView();
		loadingView = (RelativeLayout) rootView.findViewById(R.id.network_loading);
		errorView = (RelativeLayout) rootView.findViewById(R.id.network_load_error);
		retryButton = (Button) errorView.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		gridView.setColumnCount(1);
		int padding = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		gridView.setItemMargin(padding);
		gridView.setPadding(padding, 0, padding, 0);
		gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
		refreshView.setFilterTouchEvents(true);
		refreshView.setOnRefreshListener(new InfoRefreshListener(this));
		ImageButton btnBackTop = (ImageButton) rootView.findViewById(R.id.ibtn_scroll_to_top);
		gridView.setOnTouchListener(new GoToTopListener(getActivity(), btnBackTop, gridView));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_base, container, false);
		initViews(rootView);
		// setupAdapter builds an adapter only when the grid has none, so a recreated view gets a
		// new adapter over the same starList.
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
		// Cancels the pending auto-refresh timer so its task cannot run after the fragment is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Unlike the anchor screen, the refresh here needs only a non-null starList, so an empty list
	 * is also refreshed. updateVisibility(true) has no visible effect in state 1.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Logger.log(TAG, "setUserVisibleHint visible");
			if (timer != null) {
				timer.cancel();
			}
			if (pendingRefresh) {
				if (state == 4) {
					if (starList != null) {
						state = 1;
						updateVisibility(true);
						loader.onStart();
					}
					// The flag is cleared only when the fragment is idle (4), so a refresh due
					// while a request is running is retried the next time the fragment is shown.
					pendingRefresh = false;
				}
			}
		} else {
			Logger.log(TAG, "setUserVisibleHint invisible");
			// 启动一个延时服务，延时60分钟，进行自动刷新
			if (timer != null) {
				timer.cancel();
			}
			// Each hide replaces the previous timer, so the hour counts from the most recent hide.
			timer = new Timer();
			timer.schedule(new ResumeTimerTask(), 1000 * 60 * 60);
		}
	}

	/**
	 * A TimerTask class for the Timer used in this fragment. When the time is
	 * up the pendingRefresh flag will be set to true.
	 */
	private class ResumeTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread and only sets the flag.
			pendingRefresh = true;
		}
	}

	@Override
	public void onClick(View v) {
		// Retry returns to first-load mode, so the loading view replaces the error view before the
		// loader starts.
		if (v == retryButton) {
			state = 3;
			updateVisibility(true);
			loader.onStart();
		}
	}

	/**
	 * Initialized with the other field declarations, so it already exists when onCreate passes it
	 * to the loader.
	 */
	protected ApiRequest.DataLoaderListener loaderListener = new InfoResponseHandler(this);

	/**
	 * Returns null for a null or empty array and for malformed JSON, so callers check for null as
	 * well as size. An array of three objects yields three StarInfo.
	 */
	private ArrayList<StarInfo> parseStars(JSONArray response) {
		try {

			if (response != null && response.length() > 0) {
				ArrayList<StarInfo> items = new ArrayList<StarInfo>(response.length());
				for (int i = 0; i < response.length(); i++) {
					StarInfo info = new StarInfo((JSONObject) response.get(i));
					items.add(info);
				}
				return items;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same contract as parseStars. The null focusInfo that handleResponse passes for a missing key
	 * yields null.
	 */
	private ArrayList<FocusInfo> parseFocus(JSONArray response) {
		try {

			if (response != null && response.length() > 0) {
				ArrayList<FocusInfo> items = new ArrayList<FocusInfo>(response.length());
				for (int i = 0; i < response.length(); i++) {
					FocusInfo info = new FocusInfo((JSONObject) response.get(i));
					items.add(info);
				}
				return items;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * InfoScrollListener lets the adapter's scroll start and stop events save and restore the grid
	 * position while more items load.
	 */
	private void setupAdapter() {
		if ((StarAdapter) gridView.getAdapter() == null) {
			adapter = new StarAdapter(getActivity(), starList, loader);
			adapter.setScrollListener(new InfoScrollListener(this));
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A null or absent "video" or "focus" key becomes null. Focus items are parsed only while
	 * focusList is empty, so the first non-empty set is kept across refreshes. Star items replace
	 * the list on refresh (1) and first load (3), and are appended on load more (0). A
	 * JSONException shows the error view on a first load and leaves the views alone otherwise.
	 */
	protected void handleResponse(String response) {
		try {

			JSONObject json = new JSONObject(response);
			JSONArray videoInfo = json.isNull("video") ? null : json.getJSONArray("video");
			JSONArray focusInfo = json.isNull("focus") ? null : json.getJSONArray("focus");
			// Focus items are considered only when the same reply also has videos; a reply with
			// focus items but no videos goes to the else branch.
			if (videoInfo != null && videoInfo.length() > 0) {
				if(focusList == null 
						|| focusList.size() == 0){
					ArrayList<FocusInfo> foucsItems = parseFocus(focusInfo);
					if(foucsItems != null
							&& foucsItems.size() > 0){
						focusList = new ArrayList<FocusInfo>();
						focusList.addAll(foucsItems);
					}
				}
				ArrayList<StarInfo> items = parseStars(videoInfo);
				if (items != null && items.size() > 0) {
					if (state == 1) {
						starList.clear();
						Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success),
								Toast.LENGTH_SHORT).show();
					} else if (state == 3) {
						starList.clear();
					}
					starList.addAll(items);
				}
				// Keeps the existing adapter over starList when the grid already has one, then
				// reveals the grid if this was a first load.
				setupAdapter();
				updateVisibility(false);
			} else {
				// With no videos, a first load shows the error view, a refresh reports failure and
				// load more reports there is no more data; the idle state does nothing.
				if (state == 3) {
					showErrorView();
				} else if (state == 1) {
					updateVisibility(false);
					Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail),
							Toast.LENGTH_SHORT).show();
				} else if (state == 0) {
					Toast.makeText(getActivity(), getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (state == 3) {
				showErrorView();
			}
		}
	}

	/**
	 * Called by InfoScrollListener when a scroll starts during load more. restoreState, called
	 * when the scroll stops, returns the grid to this position.
	 */
	public void saveState() {
		scrollState = gridView.onSaveInstanceState();
	}

	public void restoreState() {
		gridView.onRestoreInstanceState(scrollState);
	}
}
