/*
 * Shows a staggered grid of RecommendInfo items downloaded in one request as a JSON array, with
 * refresh and search buttons in a custom action bar. request() calls showLoading(true) and issues
 * the GET. Its callbacks parse the body and pass the items to setUpAdapter, which acts on
 * loadStatus: retry (3) builds a new adapter and refresh (1) replaces that adapter's data. Every
 * callback ends with loadStatus 4. The adapter field outlives the view, so a recreated view
 * reattaches it instead of downloading again. After an hour hidden, isRefresh is set and the next
 * showing starts a refresh.
 */
package com.privetix.android.fragment;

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
import com.privetix.android.adapter.RecommendStraggeredAdapter;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.entity.RecommendInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends BaseSherlockFragment implements
		View.OnClickListener {

	private static final String TAG = "RecommendFragment";

	private StaggeredGridView gridView;
	/**
	 * Assigned only in the retry branch of setUpAdapter, so it stays null until a load succeeds
	 * with at least one item; onCreateView relies on that.
	 */
	private RecommendStraggeredAdapter adapter;
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadingError;
	// 0: load more, 1: refresh, 3: retry, 4: finished
	private int loadStatus;
	private ImageButton ibtnRefresh;
	private ImageButton ibtnMore;
	private ImageButton ibtnSearch;
	private Button btnRetryToRefresh;
	private boolean isRefresh;
	private Timer timer;
	private View view;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		this.mPageName=TAG;

	}


	/**
	 * Each call inflates a new bar, so the button fields always point at the newest one. A new
	 * refresh button has no animation, so its spin is restarted when a refresh (1) is in flight.
	 */
	private void initActionBar() {
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		View customNav = LayoutInflater.from(getSherlockActivity()).inflate(
			R.layout.actionbar_customview_main, null);
		ibtnRefresh = (ImageButton) customNav.findViewById(R.id.ibtn_refresh);
		ibtnMore = (ImageButton) customNav.findViewById(R.id.ibtn_more);
		ibtnSearch = (ImageButton) customNav.findViewById(R.id.ibtn_search);
		ibtnRefresh.setOnClickListener(this);
		ibtnMore.setOnClickListener(this);
		ibtnSearch.setOnClickListener(this);

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
			ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customNav);

		if (loadStatus == 1) {
			ibtnRefresh.startAnimation(getRotateAnimation());
		} else {
			ibtnRefresh.clearAnimation();
		}
	}

	/**
	 * Starts with showLoading(true), so callers must set loadStatus first; that choice is between
	 * the full-screen spinner (3) and the spinning refresh button (1).
	 */
	private void request() {
		showLoading(true);
		RequestParams params = new RequestParams();
		// The URL is a page template; this list has one page.
		String url = String.format(PrivetixApplication.RECOMMEND_BASE_URL, 1);
		Logger.i(TAG, AsyncNetClient.getUrlWithQueryString(url, params));
		AsyncNetClient.get(url, params,
			new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Logger.i(TAG, content);

				if (isAdded() && content != null && !"".equals(content)) {
					try {
						JSONArray json = new JSONArray(content);
						// The body is parsed here only to check its length, and parseData parses
						// it again to build items. An empty array on retry shows the error panel;
						// on refresh it only stops the spin and keeps the old items.
						if (json.length() > 0) {
							ArrayList<RecommendInfo> recommendInfos = parseData(content);
							setUpAdapter(recommendInfos);

							showLoading(false);
						} else {
							if (loadStatus == 3) {
								showNetWorkErrorHint();
							} else if (loadStatus == 1) {
								showLoading(false);
							}
						}

					} catch (JSONException e) {
						// A body that is not a JSON array ends here and is visible only in retry.
						e.printStackTrace();
						if (loadStatus == 3) {
							showNetWorkErrorHint();
						}
					}
				} else if (isAdded() && loadStatus == 3) {
					showNetWorkErrorHint();
				}

				// Reset after every response so onClick and setUserVisibleHint allow the next
				// refresh.
				loadStatus = 4;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.i(TAG, "onFailure:" + error);

				if (isAdded()) {
					// Retry shows the error panel. Refresh adds a toast and stops the spin through
					// showLoading(false).
					if (loadStatus == 3) {
						showNetWorkErrorHint();
					} else {
						if (loadStatus == 1) {
							Toast.makeText(
								getActivity(),
								getResources().getString(
									R.string.netword_error),
								Toast.LENGTH_SHORT).show();
						}
						showLoading(false);
					}
				}
				loadStatus = 4;
			}

		});
	}

	private void showNetWorkErrorHint() {
		rlLoading.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
	}

	/**
	 * Dispatches on loadStatus, and other states such as 4 ignore the data. Refresh needs an
	 * existing adapter; both places that set 1 check it first.
	 */
	private void setUpAdapter(ArrayList<RecommendInfo> recommendInfos) {
		switch (loadStatus) {
		case 1:
			if (recommendInfos != null) {
				adapter.clearData();
				adapter.addData(recommendInfos);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(),
					getResources().getString(R.string.refresh_success),
					Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(),
					getResources().getString(R.string.refresh_fail),
					Toast.LENGTH_SHORT).show();
			}
			break;
		case 0:
			if (recommendInfos != null) {
				// The grid position is saved before appending and restored after, so appended rows
				// leave the scroll where it was.
				Parcelable savePosition = gridView.onSaveInstanceState();
				adapter.addData(recommendInfos);
				adapter.notifyDataSetChanged();
				gridView.onRestoreInstanceState(savePosition);
			}
			break;
		case 3:
			if (recommendInfos != null) {
				// Retry discards any earlier adapter and starts from the new items only.
				adapter = new RecommendStraggeredAdapter(getActivity(),
					recommendInfos);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Returns null for an empty array or on a JSONException, never an empty list; an array of
	 * three objects gives three RecommendInfo items.
	 */
	private ArrayList<RecommendInfo> parseData(String content) {
		try {

			JSONArray recommendJSONArray = new JSONArray(content);

			if (recommendJSONArray != null && recommendJSONArray.length() > 0) {
				ArrayList<RecommendInfo> recommendInfos = new ArrayList<RecommendInfo>(
					recommendJSONArray.length());

				for (int i = 0; i < recommendJSONArray.length(); i++) {
					JSONObject obj = (JSONObject) recommendJSONArray.get(i);

					RecommendInfo recommendInfo = new RecommendInfo(obj);

					recommendInfos.add(recommendInfo);
				}

				return recommendInfos;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Retry swaps the whole-screen panels, refresh only spins or stops the action-bar button, and
	 * other states change nothing.
	 */
	private void showLoading(boolean isDisplay) {
		switch (loadStatus) {
		case 3:
			if (isDisplay) {
				rlLoading.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				rlLoadingError.setVisibility(View.GONE);
			} else {
				rlLoading.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				rlLoadingError.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (isDisplay) {
				ibtnRefresh.startAnimation(getRotateAnimation());
			} else {
				ibtnRefresh.clearAnimation();
			}
			break;
		default:
			break;
		}
	}

	private void initView(View view) {
		gridView = (StaggeredGridView) view
			.findViewById(R.id.staggereGridView_recommend);
		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		rlLoadingError = (RelativeLayout) view
			.findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlLoadingError
			.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);

		int margin = getResources().getDimensionPixelSize(
			R.dimen.gridview_item_margin);
		gridView.setItemMargin(margin);
		gridView.setPadding(margin, 0, margin, 0);
		gridView.setSelector(getResources().getDrawable(
			android.R.color.transparent));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		Logger.i(TAG, "onCreateView");

		view = inflater.inflate(R.layout.fragment_recommend, container, false);

		initView(view);

		// If the fragment still holds an adapter from an earlier view, the grid is refilled
		// without a request. Otherwise the first load uses retry state 3, which gives the spinner
		// and, on failure, the error panel.
		if (adapter != null) {
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			showLoading(false);
		} else {
			loadStatus = 3;
			request();
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnRefresh) {
			// Refreshes only when idle (4) and something is already shown; this also guarantees
			// setUpAdapter a non-null adapter.
			if (loadStatus == 4
				&& adapter != null && adapter.getCount() != 0) {
				loadStatus = 1;
				request();
			}
		} else if (v == ibtnMore) {

		} else if (v == btnRetryToRefresh) {
			loadStatus = 3;
			request();
		} else if (v == ibtnSearch) {
			// Search opens SearchKeyWordActivity; no state here changes.
			Intent searchIntent = new Intent(getActivity(),
				SearchKeyWordActivity.class);
			startActivity(searchIntent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		if (getUserVisibleHint()) {
			initActionBar();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.i(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		// Stops a pending one-hour task after the fragment is destroyed; timer is null if the page
		// was never hidden.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the Timer thread and only sets the flag; setUserVisibleHint acts on it later.
	 */
	private class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			isRefresh = true;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Logger.i(TAG, "RecommendFragment visible");
			// A pager can show its page before the page is attached; onResume then sets up the bar.
			if (getActivity() != null) {
				initActionBar();
			}

			if (timer != null) {
				timer.cancel();
			}

			// Refreshes on return after an hour hidden, only when idle with items shown; isRefresh
			// is cleared either way, so one expiry triggers at most one refresh.
			if (this.isRefresh
				&& loadStatus == 4) {
				if (adapter != null && adapter.getCount() != 0) {
					loadStatus = 1;
					ibtnRefresh.startAnimation(getRotateAnimation());
					request();
				}
				isRefresh = false;
			}
		} else {
			Logger.i(TAG, "RecommendFragment invisible");

			if (timer != null) {
				timer.cancel();
			}
			// A cancelled Timer can't schedule again, so a new one is made; 1000 * 60 * 60 =
			// 3,600,000 ms, one hour.
			timer = new Timer();
			timer.schedule(new RefreshTimerTask(), 1000 * 60 * 60);
		}
	}

	/**
	 * One full turn every 1000 ms at constant speed, repeating until clearAnimation in showLoading
	 * or initActionBar. Each call returns a new instance.
	 */
	private Animation getRotateAnimation() {
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RESTART,
			0.5f, Animation.RESTART, 0.5f);
		LinearInterpolator li = new LinearInterpolator();
		ra.setDuration(1000);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setInterpolator(li);
		
		return ra;
	}


	public void notifyShowFragment() {
	}

}
