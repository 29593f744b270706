/*
 * Shows a paged grid of anchor entries fetched over HTTP for one fixed game id, with refresh, more
 * and search buttons in a custom action bar. The int field state tells each step which kind of
 * request is in flight. loadPage shows progress for that state, and AnchorResponseHandler2 feeds
 * the result back through parseList, updateList and showLoading, then sets state to 4. Callers
 * must set state before calling loadPage, because showLoading reads it at once. The adapter
 * outlives the view, so a rebuilt view reuses its items, and a timer started while the page is
 * hidden arms a refresh for the next time it is shown.
 */
package com.privetix.android.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.activity.SearchKeyWordActivity;
import com.privetix.android.adapter2.AnchorAdapter;
import com.privetix.android.base.TrackedFragment;
import com.privetix.android.entity.AnchorInfo;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.util.Logger;
import com.loopj.android.http.RequestParams;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorListFragment extends TrackedFragment implements View.OnClickListener{
	/**
	 * Log tag, also used as the tracked page name.
	 */
	private static final String TAG = "DNFFragment";
	
	private RelativeLayout loadingView;
	private RelativeLayout loadMoreView;
	private RelativeLayout errorView;
	private Button retryButton;
	private StaggeredGridView gridView;
	private AnchorAdapter adapter;
	/**
	 * Sent as the gameId query parameter on every request.
	 */
	private String gameId = "1063";
	/**
	 * Page number sent with each request, starting at 1; refresh resets it to 1 and loadNextPage
	 * adds 1 before fetching.
	 */
	private int page = 1;
	/**
	 * Value 3 marks a first load or retry; the response handlers set 4 once any request ends, and
	 * both refresh paths only start from 4.
	 */
	int state;// 0：初始状态，加载更多；1：刷新加载
	private ImageButton refreshButton;
	private ImageButton moreButton;
	private ImageButton searchButton;
	private View rootView;
	private boolean pendingRefresh;// 是否隐藏后再显示而等待刷新
	/**
	 * One-shot timer started each time the page is hidden, cancelled when it is shown again or
	 * destroyed.
	 */
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		pageName = TAG;
	}

	/**
	 * Inflates a fresh bar view on every call and rebinds the three button fields to it, so
	 * refreshButton always refers to the newest bar. If a refresh (state 1) is still running, the
	 * new button starts spinning again; otherwise any animation is cleared.
	 */
	private void initActionBar() {
		ActionBar actionbar = getSherlockActivity().getSupportActionBar();
		View customNav = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.actionbar_customview_main, null);
		refreshButton = (ImageButton) customNav.findViewById(R.id.ibtn_refresh);
		moreButton = (ImageButton) customNav.findViewById(R.id.ibtn_more);
		searchButton = (ImageButton) customNav.findViewById(R.id.ibtn_search);
		refreshButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(customNav);
		if (state == 1) {
			refreshButton.startAnimation(createRotateAnimation());
		} else {
			refreshButton.clearAnimation();
		}

	}

	/**
	 * Calls showLoading(true) before sending, so the current state decides which progress is
	 * shown; the handler keeps this fragment to report back to it.
	 */
	private void loadPage(String gameId, int page) {
		showLoading(true);
		RequestParams params = new RequestParams();
		params.put("gameId", gameId);
		params.put("page", String.valueOf(page));
		Logger.log(TAG, HttpClient2.getUrlWithParams("http://www.video-portal.example/api/top.php?key=YOUR_API_KEY", params));
		HttpClient2.get("http://www.video-portal.example/api/top.php?key=YOUR_API_KEY", params, new AnchorResponseHandler2(this));
	}

	/**
	 * Used when a first load or retry (state 3) fails or returns nothing, hiding both the loading
	 * view and the grid.
	 */
	final void showErrorView() {
		loadingView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies a parsed page according to state; a null list changes nothing except in state 1,
	 * where it shows the refresh-failed toast.
	 */
	void updateList(ArrayList<AnchorInfo> list) {
		// This local shadows the field, hence this.state in the switch.
		Parcelable state = null;
		switch (this.state) {
		case 0:
			if (list != null) {
				// Saving and restoring the grid's state around the append keeps the scroll
				// position, so adding page 2 does not jump back to the top.
				state = gridView.onSaveInstanceState();
				adapter.addAnchors(list);
				adapter.notifyDataSetChanged();
				gridView.onRestoreInstanceState(state);
			}
			break;
		case 1:
			if (list != null) {
				// A refresh replaces the items instead of appending, matching page being reset to
				// 1.
				adapter.clear();
				adapter.addAnchors(list);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			if (list != null) {
				// The first successful load creates the adapter; later loads reuse it.
				adapter = new AnchorAdapter(getActivity(), list);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null for an empty array or for text that is not valid JSON, so callers must handle
	 * null; "[]" gives null, not an empty list.
	 */
	ArrayList<AnchorInfo> parseList(String data) {
		try {
			JSONArray array = new JSONArray(data);
			if (array != null && array.length() > 0) {
				ArrayList<AnchorInfo> list = new ArrayList<AnchorInfo>(array.length());
				for (int i = 0; i < array.length(); i++) {
					list.add(new AnchorInfo((JSONObject) array.get(i)));
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only states 1 and 3 show progress: 1 spins the refresh button, 3 swaps the full-screen
	 * loading view with the grid; states 0 and 4 show nothing.
	 */
	void showLoading(boolean isLoading) {
		switch (state) {
		case 1:// 刷新
			if (isLoading) {
				refreshButton.startAnimation(createRotateAnimation());
			} else {
				refreshButton.clearAnimation();
			}
			break;
		case 3:
			if (isLoading) {
				loadingView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
			} else {
				loadingView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void initViews(View ret) {
		gridView = (StaggeredGridView) ret.findViewById(R.id.staggereGridView_anchor);
		loadingView = (RelativeLayout) ret.findViewById(R.id.network_loading);
		loadMoreView = (RelativeLayout) ret.findViewById(R.id.network_load_more);
		errorView = (RelativeLayout) ret.findViewById(R.id.network_load_error);
		retryButton = (Button) errorView.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		// The same margin spaces the items and pads the left and right edges, so outer gaps match
		// inner ones.
		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		gridView.setItemMargin(margin);
		gridView.setPadding(margin, 0, margin, 0);
		gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
	}

	/**
	 * State 0 makes updateList append the response instead of replacing the list.
	 */
	private void loadNextPage() {
		state = 0;
		page += 1;
		Logger.log(TAG, "page:" + page);
		loadPage(gameId, page);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_anchor, container, false);
		initViews(rootView);
		// The adapter survives view destruction, so a rebuilt view shows the kept items without a
		// request; only a missing adapter triggers the first load in state 3.
		if (adapter != null) {
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			showLoading(false);
		} else {
			state = 3;
			loadPage(gameId, page);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v == refreshButton) {
			// Ignored while a request is in flight (state not 4) or while the list is empty, so
			// refreshes never overlap.
			if (state == 4) {
				if (adapter != null && adapter.getCount() != 0) {
					page = 1;
					state = 1;
					loadPage(gameId, page);
				}
			}
		} else if (v == moreButton) {

		} else if (v == retryButton) {
			// Retries the same page as a first load, so the full-screen loading view replaces the
			// error view.
			state = 3;
			loadPage(gameId, page);
		} else if (v == searchButton) {
			Intent intent = new Intent(getActivity(), SearchKeyWordActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume");
		// Only the page the pager is showing installs its action bar.
		if (getUserVisibleHint()) {
			initActionBar();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.log(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		// Cancelled so a pending task does not fire after the fragment is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Logger.log(TAG, "DNFFragment visible");
			// A pager can show its page before the page is attached; onResume then sets up the bar.
			if (getActivity() != null) {
				initActionBar();
			}
			if (timer != null) {
				timer.cancel();
			}
			// Refreshes only when the timer fired while hidden and no request is running; the flag
			// is cleared even when the list is empty.
			if (pendingRefresh && state == 4) {
				if (adapter != null && adapter.getCount() != 0) {
					state = 1;
					refreshButton.startAnimation(createRotateAnimation());
					page = 1;
					loadPage(gameId, page);
				}
				pendingRefresh = false;
			}
		} else {
			Logger.log(TAG, "DNFFragment invisible");
			if (timer != null) {
				timer.cancel();
			}
			// 1000 * 60 * 60 ms is 3,600,000 ms, one hour; hiding again restarts the count from
			// zero.
			timer = new Timer();
			timer.schedule(new AnchorResumeTask(), 1000 * 60 * 60);
		}
	}

	/**
	 * Runs on the timer's own thread and only sets the flag; the reload waits for
	 * setUserVisibleHint(true).
	 */
	private class AnchorResumeTask extends TimerTask {

		@Override
		public void run() {
			pendingRefresh = true;
		}

	}

	private Animation createRotateAnimation() {
		// Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5f, 0.5f turns the button about its
		// centre; one turn per 1000 ms at constant speed, repeated until clearAnimation.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, 1, 0.5f, 1, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(lin);
		return rotateAnimation;
	}

	public void reset() {

	}

}
