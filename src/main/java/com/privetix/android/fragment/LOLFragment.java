/*
 * Shows a staggered grid of items fetched page by page from a JSON endpoint for one gameId, and
 * supports an initial load, a refresh and an append. loadStatus is the shared mode. It is set
 * before each request and read when the response arrives by the response handler, setUpAdapter and
 * showLoading, which use it to choose between building, replacing or appending data and to pick
 * which loading UI to toggle. Each response then sets it to 4. onCreateView either rebinds the
 * existing adapter or starts the initial load. When the fragment is hidden, a one-hour Timer marks
 * the data stale, and showing it again refreshes page 1.
 */
package com.privetix.android.fragment;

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
import com.privetix.android.adapter.LOLStraggeredAdapter;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.entity.LOLInfo;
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

/**
 * LOL游戏分类Fragment
 */
public class LOLFragment extends BaseSherlockFragment implements View.OnClickListener {

	private static final String TAG = "LOLFragment";
	private StaggeredGridView gridView;
	private Activity mActivity;
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadingError;
	private LOLStraggeredAdapter adapter;
	/**
	 * Sent as the gameId query parameter on every request; page is the page sent with it and is
	 * reset to 1 on each refresh.
	 */
	private String gameId = "25296";
	private int page = 1;
	// 0: load more, 1: refresh, 3: initial load, 4: finished
	private int loadStatus;

	// ActionBar
	private ImageButton ibtnRefresh;
	private ImageButton ibtnMore;
	private ImageButton ibtnSearch;

	private Button btnRetryToFresh;
	/**
	 * Set by RefreshTimerTask on the Timer's own thread once the fragment has been hidden for an
	 * hour, and consumed in setUserVisibleHint.
	 */
	private boolean isRefresh;
	private Timer timer;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so setUpAdapter can build the adapter with this activity.
		mActivity = getActivity();
		setHasOptionsMenu(true);
		mPageName = "LOLFragment";
	}

	/**
	 * Shows the loading UI for the current loadStatus, then requests the given page; the handlers
	 * below read loadStatus when the response arrives, not as it was here.
	 */
	private void request(String gameId, int page) {
		showLoading(true);
		RequestParams params = new RequestParams();
		params.put("gameId", gameId);
		params.put("page", String.valueOf(page));
		Logger.i(TAG, AsyncNetClient.getUrlWithQueryString("http://api.example/api/top.php?key=YOUR_API_KEY", params));
		AsyncNetClient.get("http://api.example/api/top.php?key=YOUR_API_KEY", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Logger.i(TAG, content);
				// The response can arrive after the fragment is detached; views are then left
				// alone, but loadStatus is still reset below.
				if (isAdded() && content != null) {
					try {
						if (!"".equals(content)) {
							// The body is parsed here only to test for an empty array and parsed
							// again in parseData. An empty array during an append (status 0)
							// changes nothing, during the initial load shows the error panel, and
							// during a refresh stops the spinning button.
							JSONArray ja = new JSONArray(content);
							if (ja.length() > 0) {
								ArrayList<LOLInfo> list = parseData(content);
								setUpAdapter(list);
								showLoading(false);
							} else {
								if (loadStatus != 0) {
									if (loadStatus == 3) {
										showNetWorkErrorHint();
									} else if (loadStatus == 1) {
										showLoading(false);
									}
								}
							}
						} else if (loadStatus == 3) {
							showNetWorkErrorHint();
						} else {
							showLoading(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (loadStatus == 3) {
							showNetWorkErrorHint();
						} else {
							showLoading(false);
						}
					}
				}
				// Reset whether or not the fragment is attached, so the refresh button and the
				// visibility check accept a new request afterwards.
				loadStatus = 4;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.i(TAG, "onFailure:" + error);
				if (isAdded()) {
					if (loadStatus == 3) {
						showNetWorkErrorHint();
					} else {
						// Only a refresh gets a failure toast; for an append, showLoading has no
						// case for status 0 and does nothing.
						if (loadStatus == 1) {
							Toast.makeText(getActivity(), getResources().getString(R.string.netword_error),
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
	 * A null list, from parseData failing or finding nothing, leaves the grid as it is, except
	 * that a refresh shows the failure toast.
	 */
	private void setUpAdapter(ArrayList<LOLInfo> list) {
		switch (loadStatus) {
		case 0:
			if (list != null) {
				// The grid state is saved before the append and restored after it, so new items go
				// in below without the grid jumping back to the top.
				Parcelable p = gridView.onSaveInstanceState();
				adapter.addData(list);
				adapter.notifyDataSetChanged();
				gridView.onRestoreInstanceState(p);
			}
			break;
		case 1:
			if (list != null) {
				adapter.clearData();
				adapter.addData(list);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case 3:
			if (list != null) {
				// The adapter is only ever created here, and whether it exists is what
				// onCreateView and onClick use to tell if data has loaded.
				adapter = new LOLStraggeredAdapter(mActivity, list);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null for an empty array or on a JSONException, so every caller has to handle null.
	 */
	private ArrayList<LOLInfo> parseData(String content) {
		try {
			JSONArray ja = new JSONArray(content);
			if (ja != null && ja.length() > 0) {
				ArrayList<LOLInfo> list = new ArrayList<LOLInfo>(ja.length());
				for (int i = 0; i < ja.length(); i++) {
					LOLInfo info = new LOLInfo((JSONObject) ja.get(i));
					list.add(info);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only status 3, which swaps the loading, grid and error panels, and status 1, which spins the
	 * action-bar refresh button, have any effect.
	 */
	private void showLoading(boolean isShow) {
		switch (loadStatus) {
		case 3:
			if (isShow) {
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
			if (isShow) {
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
		gridView = (StaggeredGridView) view.findViewById(R.id.staggereGridView_lol);
		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		rlLoadingError = (RelativeLayout) view.findViewById(R.id.network_load_error);
		btnRetryToFresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
		btnRetryToFresh.setOnClickListener(this);
		// The same pixel size serves as the gap between items and as the side padding, so the
		// outer edges match the inner gaps.
		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		gridView.setItemMargin(margin);
		gridView.setPadding(margin, 0, margin, 0);
		gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
	}

	/**
	 * loadStatus 0 makes setUpAdapter append instead of replace. page is raised before the
	 * request, so from page 1 this asks for page 2.
	 */
	private void onLoadMore() {
		loadStatus = 0;
		page++;
		Logger.i(TAG, "page:" + page);
		request(gameId, page);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView");
		view = inflater.inflate(R.layout.fragment_lol, container, false);
		initView(view);
		// The adapter is a field and outlives the view, so a re-created view shows the old data
		// without a request. With status 3, showLoading(false) reveals the grid; with status 4 it
		// does nothing.
		if (adapter != null) {
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			showLoading(false);
		} else {
			loadStatus = 3;
			request(gameId, page);
		}
		return view;
	}

	public void notifyShowFragment() {
	}

	// 设置ActionBar View
	private void initActionBar() {
		// Inflates a fresh custom action-bar view each time this fragment becomes current and
		// points the button fields at its new buttons.
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		View mCustomView = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.actionbar_customview_main, null);
		ibtnRefresh = (ImageButton) mCustomView.findViewById(R.id.ibtn_refresh);
		ibtnMore = (ImageButton) mCustomView.findViewById(R.id.ibtn_more);
		ibtnSearch = (ImageButton) mCustomView.findViewById(R.id.ibtn_search);
		ibtnRefresh.setOnClickListener(this);
		ibtnMore.setOnClickListener(this);
		ibtnSearch.setOnClickListener(this);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(mCustomView);
		// The buttons are new, so a refresh that is still in flight needs its spinning animation
		// started again on the new button.
		if (loadStatus == 1) {
			ibtnRefresh.startAnimation(getRotateAnimation());
		} else {
			ibtnRefresh.clearAnimation();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnRefresh) {
			// A refresh is accepted only when no request is pending (status 4) and the grid has
			// items. It is ignored during the initial load and after an initial load that failed.
			if (loadStatus == 4 && adapter != null && adapter.getCount() != 0) {
				page = 1;
				loadStatus = 1;
				request(gameId, page);
			}
		} else if (v == ibtnMore) {

		} else if (v == btnRetryToFresh) {
			// Retry keeps the current page and runs as an initial load, so showLoading swaps the
			// error panel back to the loading panel.
			loadStatus = 3;
			request(gameId, page);
		} else if (v == ibtnSearch) {
			Intent intent = new Intent(getActivity(), SearchKeyWordActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		// Only the page the user can see sets up the action bar, so neighbouring pager pages that
		// resume off screen don't replace it.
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
		// Cancels any pending stale-mark task before the fragment goes away.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Only flags staleness; the actual refresh waits until the fragment is visible again.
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
			Logger.i(TAG, "LOLFragment visible");
			// A pager can show its page before the page is attached; onResume then sets up the bar.
			if (getActivity() != null) {
				initActionBar();
			}
			// Coming back within the hour cancels the pending task, so the stale flag is never
			// set.
			if (timer != null) {
				timer.cancel();
			}
			// If the fragment was hidden for more than an hour and no request is pending, page 1
			// is reloaded as a refresh. The flag is cleared even when the grid is empty and no
			// request is made.
			if (isRefresh && loadStatus == 4) {
				if (adapter != null && adapter.getCount() != 0) {
					loadStatus = 1;
					ibtnRefresh.startAnimation(getRotateAnimation());
					page = 1;
					request(gameId, page);
				}
				isRefresh = false;
			}
		} else {
			Logger.i(TAG, "LOLFragment invisible");
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// 1000 * 60 * 60 = 3,600,000 ms, one hour; each hide cancels the earlier Timer and
			// starts a new one.
			timer.schedule(new RefreshTimerTask(), 1000 * 60 * 60);
		}
	}

	/**
	 * ActionBar自定义View中的刷新按钮动画设置
	 */
	private Animation getRotateAnimation() {
		// One full turn about the button's centre every 1000 ms at constant speed, repeated until
		// showLoading or initActionBar clears it.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		LinearInterpolator li = new LinearInterpolator();
		ra.setDuration(1000);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setInterpolator(li);
		return ra;
	}
}
