/*
 * Shows a staggered grid of entries for a fixed game id, fetched page by page through HttpClient2
 * and handled by LOLRequestCallback. The state field works like HeroFragment2's loadMode: 3 first
 * load, 1 refresh, 0 load more, 4 finished. Handlers set it before loadPage, setLoading and
 * updateList branch on it, and the callback resets it to 4. The adapter is created on the first
 * successful load and kept across view recreation. The refresh button lives in a custom action-bar
 * view installed each time the fragment becomes visible.
 */
package com.privetix.android.fragment2;

import android.app.Activity;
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
import com.privetix.android.adapter2.LolInfoAdapter;
import com.privetix.android.base.TrackedFragment;
import com.privetix.android.entity.LOLInfo;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.util.Logger;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LOLFragment extends TrackedFragment implements View.OnClickListener {

	private static final String TAG = "LOLFragment";
	private LolInfoAdapter lolAdapter;
	/**
	 * Sent as the "gameId" request parameter on every load.
	 */
	private String gameId = "25296";
	/**
	 * A 1-based page number. loadNextPage increments it before requesting, refresh resets it to 1,
	 * and retry reuses the current value.
	 */
	private int page = 1;

	// view
	private StaggeredGridView gridView;
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;

	private ImageButton refreshButton;
	private ImageButton moreButton;
	private ImageButton searchButton;

	private Button retryButton;

	private View rootView;

	private Activity activity;

	private boolean pendingRefresh;
	private Timer hideTimer;

	// 0 load more, 1 refresh, 3 first load, 4 finished
	int state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		setHasOptionsMenu(true);
		pageName = "LOLFragment";
	}

	/**
	 * Shows the loading indicator chosen by the current state before sending, so callers must set
	 * state first.
	 */
	private void loadPage(String urlId, int page) {
		setLoading(true);

		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("gameId", urlId);
		params.put("page", String.valueOf(page));
		
		Logger.log(TAG, HttpClient2.getUrlWithParams("http://www.videoportal.example/api/top.php?key=YOUR_API_KEY", params));
		HttpClient2.get("http://www.videoportal.example/api/top.php?key=YOUR_API_KEY", params,
				new LOLRequestCallback(this));
	}

	final void showErrorView() {
		loadingLayout.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Branches on state. Load more appends and saves the grid's scroll position before the notify,
	 * then restores it, so the view does not jump. Refresh clears and refills the same adapter and
	 * reattaches it. First load builds the adapter from the list. A null list does nothing on
	 * first load or load more; on refresh it shows a failure toast. Modes 0 and 1 rely on the
	 * adapter from a first load.
	 */
	void updateList(ArrayList<LOLInfo> lolinfos) {

		switch (state) {
		case 0:
			if (lolinfos != null) {
				// This local Parcelable shadows the int state field only within this block.
				Parcelable state = gridView.onSaveInstanceState();
				lolAdapter.appendItems(lolinfos);
				lolAdapter.notifyDataSetChanged();
				gridView.onRestoreInstanceState(state);
			}
			break;
		case 1://refresh
			if (lolinfos != null) {
				lolAdapter.clearItems();
				lolAdapter.appendItems(lolinfos);
				gridView.setAdapter(lolAdapter);
				lolAdapter.notifyDataSetChanged();
				Toast.makeText(getActivity(),
						getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 3: // init
			if (lolinfos != null) {
				lolAdapter = new LolInfoAdapter(activity, lolinfos);
				gridView.setAdapter(lolAdapter);
				lolAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Returns null for malformed JSON or an empty array, which updateList treats as no data. Each
	 * element is cast directly, so every element must be a JSON object.
	 */
	ArrayList<LOLInfo> parseLOLInfos(String responseString) {
		JSONArray jsonarry;
		try {
			jsonarry = new JSONArray(responseString);
			if (jsonarry != null && jsonarry.length() > 0) {
				ArrayList<LOLInfo> lolInfos = new ArrayList<LOLInfo>(jsonarry.length());
				for (int i = 0; i < jsonarry.length(); i++) {
					LOLInfo lol = new LOLInfo((JSONObject) jsonarry.get(i));
					lolInfos.add(lol);
				}
				return lolInfos;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * In refresh mode the indicator is the spinning action-bar refresh button; in first-load mode
	 * it is the full-screen loading layout. Load more and finished show nothing here.
	 */
	void setLoading(boolean b) {
		switch (state) {
		case 1:
			if (b) {
				refreshButton.startAnimation(createRotateAnimation());
			} else {
				refreshButton.clearAnimation();
			}
			break;
		case 3: // init
			if (b) {
				loadingLayout.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}
			break;
		}

	}

	private void initViews(View view) {
		gridView = (StaggeredGridView) view.findViewById(R.id.staggereGridView_lol);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.network_loading);
		errorLayout = (RelativeLayout) view.findViewById(R.id.network_load_error);
		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		int marginLeftRight = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		gridView.setItemMargin(marginLeftRight);
		gridView.setPadding(marginLeftRight, 0, marginLeftRight, 0);
		gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
	}

	/**
	 * Increments before loading, so after pages 1 and 2 the next request asks for page 3. State 0
	 * makes updateList append instead of replace.
	 */
	private void loadNextPage() {
		state = 0;
		page++;
		Logger.log(TAG, "page:" + page);
		loadPage(gameId, page);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_lol, container, false);
		initViews(rootView);
		if (lolAdapter != null) {
			gridView.setAdapter(lolAdapter);
			lolAdapter.notifyDataSetChanged();
			// Reattaching the kept adapter avoids a new request. setLoading(false) only has an
			// effect if state is still 1 or 3.
			setLoading(false);
		} else {
			state = 3;
			loadPage(gameId, page);
		}
		return rootView;
	}

	/**
	 * Inflates a new custom view on each call, replacing the button references. The spin is
	 * restarted from state because the new refresh button starts without an animation.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		View customView = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.actionbar_customview_main, null);
		refreshButton = (ImageButton) customView.findViewById(R.id.ibtn_refresh);
		moreButton = (ImageButton) customView.findViewById(R.id.ibtn_more);
		searchButton = (ImageButton)customView.findViewById(R.id.ibtn_search);
		refreshButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
		if (state == 1) {
			refreshButton.startAnimation(createRotateAnimation());
		} else {
			refreshButton.clearAnimation();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == refreshButton) {
			// A manual refresh only starts when idle (state 4) and something is already shown, and
			// it restarts from page 1.
			if (state == 4) {
				if (lolAdapter != null && lolAdapter.getCount() != 0) {
					page = 1;
					state = 1;
					loadPage(gameId, page);
				}
			}
		} else if (v == moreButton) {

		} else if (v == retryButton) {
			// Retry repeats the first load at the current page number.
			state = 3;
			loadPage(gameId, page);
		} else if(v==searchButton){
			Intent searchKeyWordsActivity = new Intent(getActivity(), SearchKeyWordActivity.class);
			startActivity(searchKeyWordsActivity);
		}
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
		super.onDestroy();
		// Cancelling stops the timer thread, so the flag is not set after destruction.
		if (hideTimer != null) {
			hideTimer.cancel();
		}
	}

	/**
	 * Uses the same one-hour deferred refresh as HeroFragment2, and also reinstalls the action bar
	 * each time the tab becomes visible. The deferred refresh spins the button directly and resets
	 * to page 1.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Logger.log(TAG, "LOLFragment visible");
			setupActionBar();
			if(hideTimer!=null){
				hideTimer.cancel();
			}
			if (pendingRefresh&&state==4) {
				if (lolAdapter != null && lolAdapter.getCount() != 0) {
					state=1;
					refreshButton.startAnimation(createRotateAnimation());
					page = 1;
					loadPage(gameId, page);
				}
				pendingRefresh = false;
			}
		} else {
			Logger.log(TAG, "LOLFragment invisible");
			if (hideTimer != null) {
				hideTimer.cancel();
			}
			hideTimer = new Timer();
			hideTimer.schedule(new PendingResetTask(), 3600000L);
		}
	}

	/**
	 * One full turn per second around the button's centre, repeating until clearAnimation. The
	 * linear interpolator keeps the speed constant.
	 */
	private Animation createRotateAnimation() {
		Animation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(lin);
		return rotate;
	}

	public void reload() {
		
	}
	
	/**
	 * Runs on the timer thread and only sets the flag that setUserVisibleHint checks.
	 */
	private class PendingResetTask extends TimerTask {
		@Override
		public void run() {
			pendingRefresh = true;
		}
	}
}
