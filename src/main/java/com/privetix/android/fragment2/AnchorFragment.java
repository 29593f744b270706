/*
 * Shows a paged, staggered grid of anchors fetched over HTTP, with a loading view, an error view
 * with a retry button, and action-bar buttons for refresh and search. The state field records
 * which kind of request is in flight. requestPage sends the query with an AnchorResponseHandler,
 * which reads state to decide whether updateList builds, replaces or appends to the adapter, and
 * then sets state back to 4. onCreateView reuses a retained adapter when the view is recreated and
 * otherwise starts a first load. Hiding the fragment arms a one-hour timer whose flag triggers a
 * refresh when the fragment becomes visible again.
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
import com.privetix.android.util.Logger;
import com.privetix.android.net.HttpClient2;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorFragment extends TrackedFragment implements View.OnClickListener {
	private static final String TAG = "AnchorFragment";
	private StaggeredGridView grid;
	private RelativeLayout errorView;
	private RelativeLayout loadingView, loadMoreView;
	private ImageButton refreshButton, moreButton, searchButton;
	private Button retryButton;
	private Timer timer;
	private boolean pendingRefresh;
	private AnchorAdapter adapter;
	/**
	 * Game id sent with every request; it is not reassigned anywhere in this class.
	 */
	private String gameId = "802";
	/**
	 * Page number starting at 1. Refresh resets it to 1, loadNextPage increments it, and retry
	 * resends it unchanged.
	 */
	private int page = 1;
	// 0: loading more, 1: refreshing, 3: first load, 4: idle
	int state;
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		this.pageName=TAG;
	}
	
	/**
	 * Inflates a new custom action-bar view on every call, so the three button fields are rebound
	 * to new views each time the fragment becomes visible. The refresh spinner is started again
	 * here because the new button has no animation yet.
	 */
	private void setupActionBar() {
		ActionBar actionBar =  getSherlockActivity().getSupportActionBar();
		 LayoutInflater actionBarLayoutInflater = LayoutInflater.from (getSherlockActivity ());
		  
		 View customView = actionBarLayoutInflater.inflate (R.layout.actionbar_customview_main, null);
		  
		  refreshButton = (ImageButton) customView.findViewById(R.id.ibtn_refresh);
		  moreButton = (ImageButton) customView.findViewById(R.id.ibtn_more);
		  searchButton = (ImageButton)customView.findViewById(R.id.ibtn_search);
		  refreshButton.setOnClickListener(this);
		  moreButton.setOnClickListener(this);
		  searchButton.setOnClickListener(this);
		  actionBar.setDisplayShowHomeEnabled(false);
		  actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		  actionBar.setCustomView (customView);

		if (state == 1) {
			refreshButton.startAnimation(createRotateAnimation());
		} else {
			refreshButton.clearAnimation();
		}
	}

	/**
	 * Calls updateVisibility for the current state and then issues an asynchronous GET with gameId
	 * and page. The handler reads state when the reply arrives, so callers must set state before
	 * calling this.
	 */
	private void requestPage(String gameId, int page) {
		updateVisibility(true);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("gameId", gameId);
		params.put("page", String.valueOf(page));
		Logger.log(TAG, HttpClient2.getUrlWithParams("http://www.videosite.example/api/top.php?key=YOUR_API_KEY", params));
		HttpClient2.get("http://www.videosite.example/api/top.php?key=YOUR_API_KEY", params,
				new AnchorResponseHandler(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_anchor, container, false);
		initViews(rootView);
		// A retained adapter means the data outlived the old view, so the new grid is rebound
		// without a network call.
		if (adapter != null) {
			grid.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			updateVisibility(false);
		} else {
			// With no data yet, the first-load state makes updateVisibility show the full-screen
			// loading view.
			state = 3;
			requestPage(gameId, page);
		}

		return rootView;
	}
	
	
	final void showErrorView() {
		loadingView.setVisibility(View.GONE);
		grid.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies parsed items according to state. State 3 creates the adapter, 1 replaces its
	 * contents and shows a success or failure toast, and 0 appends. A null list in state 3 leaves
	 * the grid without an adapter, and in state 0 it changes nothing.
	 */
	void updateList(ArrayList<AnchorInfo> items) {
		switch (state) {
		case 3:
			if (items != null) {
				adapter = new AnchorAdapter(getActivity(), items);
				grid.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			break;
		case 1:
			if (items != null) {
				// Refresh depends on the adapter from an earlier load; onClick and
				// setUserVisibleHint enter state 1 only when that adapter exists and is non-empty.
				adapter.clear();
				adapter.addAnchors(items);
				grid.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case 0:
			if (items != null) {
				// Saving and restoring the grid's instance state around the append keeps the
				// scroll position from jumping when more items arrive.
				Parcelable p = grid.onSaveInstanceState();
				adapter.addAnchors(items);
				adapter.notifyDataSetChanged();
				grid.onRestoreInstanceState(p);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns null for an empty array and also for malformed JSON, so callers cannot tell the two
	 * apart. For example, "[]" gives null and a two-object array gives a list of two AnchorInfo.
	 */
	ArrayList<AnchorInfo> parseAnchors(String response) {
		try {

			JSONArray items = new JSONArray(response);
			if (items != null && items.length() > 0) {
				ArrayList<AnchorInfo> anchors = new ArrayList<AnchorInfo>(items.length());
				for (int i = 0; i < items.length(); i++) {
					AnchorInfo info = new AnchorInfo((JSONObject) items.get(i));
					anchors.add(info);
				}
				return anchors;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Called with true just before a request and with false after it finishes. In state 1 it
	 * starts or stops the refresh button's spinner, and in state 3 it swaps the loading view and
	 * the grid; other states change nothing.
	 */
	protected void updateVisibility(boolean hasData) {
		switch (state) {
		case 1:
			if (hasData) {
				refreshButton.startAnimation(createRotateAnimation());
			} else {
				refreshButton.clearAnimation();
			}

			break;
		case 3:
			if (hasData) {
				loadingView.setVisibility(View.VISIBLE);
				grid.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
			} else {
				loadingView.setVisibility(View.GONE);
				grid.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The same item margin is used between items and as the grid's side padding, so the outer
	 * edges match the gaps between items. The transparent selector hides the press highlight.
	 */
	private void initViews(View rootView) {
		grid = (StaggeredGridView) rootView.findViewById(R.id.staggereGridView_anchor);
		loadingView = (RelativeLayout) rootView.findViewById(R.id.network_loading);
		loadMoreView = (RelativeLayout) rootView.findViewById(R.id.network_load_more);
		errorView = (RelativeLayout) rootView.findViewById(R.id.network_load_error);
		retryButton = (Button) errorView.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		grid.setItemMargin(margin);
		grid.setPadding(margin, 0, margin, 0);
		grid.setSelector(getResources().getDrawable(android.R.color.transparent));
	}

	/**
	 * Refresh starts only from idle (4) with a non-empty adapter, so it cannot overlap another
	 * request. Retry repeats the current page as a first load, which swaps the error view for the
	 * loading view.
	 */
	@Override
	public void onClick(View v) {
		if (v == refreshButton) {
			if (state == 4) {
				if (adapter != null && adapter.getCount() != 0) {
					page = 1;
					state = 1;
					requestPage(gameId, page);
				}
			}

		} else if (v == moreButton) {
			// the more button has no action
		} else if (v == retryButton) {
			state = 3;
			requestPage(gameId, page);
		}else if(v == searchButton){
			Intent intent = new Intent(getActivity(),SearchKeyWordActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Setting state 0 makes the handler append rather than replace. The page is advanced before
	 * the request and is not stepped back if the request fails.
	 */
	private void loadNextPage() {
		state = 0;
		page++;
		Logger.log(TAG, "page:" + page);
		requestPage(gameId, page);
	}

	public void reload() {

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
	public void onStop() {
		super.onStop();
		Logger.log(TAG, "onStop");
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
	 * Visibility changes drive the auto-refresh. Hiding the fragment restarts a one-hour timer,
	 * and showing it cancels the timer and refreshes page 1 if the timer has already fired.
	 */
	@Override

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Logger.log(TAG, "AnchorFragment visible");
			setupActionBar();
			if (timer != null) {
				timer.cancel();
			}
			if (pendingRefresh) {
				// pendingRefresh is cleared only when no request is running, so a refresh due
				// while a request is busy waits for the next time the fragment becomes visible.
				// With an empty adapter the flag is cleared without refreshing.
				if (state == 4) {
					if (adapter != null && adapter.getCount() != 0) {
						state = 1;
						refreshButton.startAnimation(createRotateAnimation());
						page = 1;
						requestPage(gameId, page);

					}
					pendingRefresh = false;
				}
			}
		} else {
			Logger.log(TAG, "AnchorFragment invisible");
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
	 * Spins the view a full 360 degrees about its own centre (0.5, 0.5 relative to itself) once
	 * per second at constant speed. It repeats until clearAnimation is called.
	 */
	private Animation createRotateAnimation() {
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lir = new LinearInterpolator();
		ra.setDuration(1000);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setInterpolator(lir);
		return ra;
	}

	/**
	 * A TimerTask class for the Timer used in this fragment. When the time is
	 * up the pendingRefresh flag will be set to true.
	 */
	private class ResumeTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread. It only sets the flag and leaves the UI work
			// to setUserVisibleHint.
			pendingRefresh = true;
		}
	}
}
