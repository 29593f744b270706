/*
 * Lists one game's entries in a staggered grid, loading pages of a JSON array from a remote
 * endpoint, and installs refresh, more and search buttons on the activity's action bar. The int
 * loadStatus carries the flow: each caller sets it before request, then the response handlers,
 * setUpAdapter, showLoading and showNoResult branch on it to build or refill the adapter, spin the
 * refresh icon or switch between the loading and error panels. Both handlers end by setting it
 * back to 4, which the refresh paths require. Hiding the page starts a one-hour Timer that marks
 * the data stale, and the next show refreshes an idle, non-empty list from page 1.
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
import com.privetix.android.adapter.CFStraggeredAdapter;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.entity.CFInfo;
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
 * 穿越火线FRAGMENT
 */
public class CFFragment extends BaseSherlockFragment implements View.OnClickListener {
	private static final String TAG = CFFragment.class.getSimpleName();
	private View view;
	// 刷新按钮
	private ImageButton ibtnRefresh;
	// 更多按钮
	private ImageButton ibtnMore;
	// 搜索按钮
	private ImageButton ibtnSearch;

	// 加载中，页面刚载入
	private RelativeLayout rlLoading; 
	// 加载错误
	private RelativeLayout rlLoadingError;

	private StaggeredGridView gridView;

	private Button btnRetryToFresh;

	// 游戏ID
	private String gameId = "1106";

	/**
	 * Stays null until a first load parses at least one item; onCreateView and both refresh paths
	 * branch on it.
	 */
	private CFStraggeredAdapter adapter;

	// 当前加载页数
	private int page = 1;
	// 0:滚动加载更多 1：刷新 3：页面刚载入 4：已经请求结束
	private int loadStatus;
	/**
	 * Written by RefreshTimerTask, then read and cleared by setUserVisibleHint when the page
	 * becomes visible.
	 */
	private boolean isRefresh;
	/**
	 * A new Timer is made on every hide and cancelled on the next show or hide, or on destroy.
	 */
	private Timer timer; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mPageName = CFFragment.class.getSimpleName(); 
	}

	public void notifyShowFragment() {}

	/**
	 * 初始化actionBar
	 */
	private void initActionBar() {
		// Each call inflates a new custom view and points the button fields at it, so clicks on
		// the visible bar reach this fragment.
		final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		View v = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.actionbar_customview_main, null);

		ibtnRefresh = (ImageButton) v.findViewById(R.id.ibtn_refresh);
		ibtnMore = (ImageButton) v.findViewById(R.id.ibtn_more);
		ibtnSearch = (ImageButton) v.findViewById(R.id.ibtn_search);

		ibtnRefresh.setOnClickListener(this);
		ibtnMore.setOnClickListener(this);
		ibtnSearch.setOnClickListener(this);

		actionBar.setDisplayShowHomeEnabled(false);

		// Using DISPLAY_SHOW_CUSTOM as both value and mask switches on only the custom view and
		// keeps the other display flags.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(v);

		// The new refresh button has no animation, so an unfinished refresh (state 1) gets its
		// spin back here.
		if (loadStatus == 1) {
			ibtnRefresh.startAnimation(getRotateAnimation());
		} else {
			ibtnRefresh.clearAnimation();
		}
	}

	/**
	 * 请求指定游戏、指定页数的数据
	 */
	private void request(String gameId, int page) {
		// Reads loadStatus, so callers set it first: 3 shows the loading panel, 1 spins the
		// refresh icon, 0 shows nothing.
		showLoading(true);

		RequestParams params = new RequestParams();
		params.put("gameId", gameId);
		params.put("page", String.valueOf(page));
		// Logs the full URL with gameId and page appended as query parameters.
		Logger.i(TAG, AsyncNetClient.getUrlWithQueryString("http://www.videoportal.example/api/top.php?key=YOUR_API_KEY", params));

		AsyncNetClient.get("http://www.videoportal.example/api/top.php?key=YOUR_API_KEY", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Logger.i(TAG, content);
				// Late responses after detach touch no views. An empty body is treated like an empty array.
				if (isAdded() && content != null) {
					try {
						if (!"".equals(content)) {
							// Text that is not a JSON array throws here and is passed to
							// showNoResult by the catch.
							JSONArray jsonArray = new JSONArray(content);
							// 如果结果大于0
							if (jsonArray.length() > 0) {
								// parseData parses the body again; with a non-empty array known
								// here, it returns null only if that second parse fails.
								ArrayList<CFInfo> cfInfos = parseData(content); 
								setUpAdapter(cfInfos); 
								showLoading(false);
							} else {
								// An empty array ends an append (0) with no change, shows the
								// error panel at first load (3), and only stops the spinner on
								// refresh (1).
								if (loadStatus != 0) {
									if (loadStatus == 3) {
										showNetWorkErrorHint();
									} else if (loadStatus == 1) {
										showLoading(false);
									}
								}
							}
						} else {
							showNoResult();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showNoResult();
					}
				}
				// Set even when the fragment is no longer added, so the refresh button and the
				// hidden-page refresh, which both need 4, work again.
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
						if (loadStatus == 1) {
							Toast.makeText(getActivity(), getResources().getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
						}
						showLoading(false);
					}
				}
				loadStatus = 4;
			}
		});
	}

	private void showNetWorkErrorHint() {
		// Leaves only the error panel, with its retry button, on screen.
		rlLoading.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE); 
	}

	/**
	 * Used for an empty body or unparseable JSON: at first load the error panel is shown, on
	 * refresh the spinner stops and the old items stay, and an append (0) changes nothing.
	 */
	private void showNoResult() {
		if (loadStatus == 3) {
			showNetWorkErrorHint();
		} else if (loadStatus == 1) {
			showLoading(false);
		}
	}

	/**
	 * 设置Adapter
	 */
	private void setUpAdapter(ArrayList<CFInfo> cfInfos) {
		// Cases 0 and 1 call the existing adapter, so they rely on a successful first load (3)
		// having created it. A null list changes nothing, except on refresh, where it shows the
		// failure toast.
		switch (loadStatus) {
		case 0:
			if (cfInfos != null) {
				// The grid state saved before the change and restored after keeps the scroll
				// position while the new page is appended.
				Parcelable state = gridView.onSaveInstanceState(); 
				adapter.addData(cfInfos);
				adapter.notifyDataSetChanged();
				gridView.onRestoreInstanceState(state);
			}
			break;
		case 1:
			if (cfInfos != null) {
				// Refresh drops the old items for page 1 and sets the adapter on the grid again so
				// it rebinds to them.
				adapter.clearData();
				adapter.addData(cfInfos);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			if (cfInfos != null) {
				adapter = new CFStraggeredAdapter(getActivity(), cfInfos);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * 解析返回数据
	 * 
	 * @param resultString
	 */
	private ArrayList<CFInfo> parseData(String resultString) {
		// Builds one CFInfo per array element, in order, casting each to JSONObject; gives null
		// for an empty array or text that fails to parse.
		try {
			JSONArray jsonArray = new JSONArray(resultString);
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject jsonObject = null;
				CFInfo ct = null;
				ArrayList<CFInfo> list = new ArrayList<CFInfo>(jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = (JSONObject) jsonArray.get(i);
					ct = new CFInfo(jsonObject);
					list.add(ct);
				}
				return list;
			}
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 显示或隐藏Loading动画
	 * 
	 * @param isShow
	 */
	private void showLoading(boolean isShow) { 
		// States 1 and 3 are the only ones with visible effects: 1 starts or stops the refresh
		// spin, 3 swaps the loading panel for the grid.
		switch (loadStatus) {
		case 1:
			if (isShow) {
				ibtnRefresh.startAnimation(getRotateAnimation());
			} else {
				ibtnRefresh.clearAnimation();
			}
			break;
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
		}
	}

	/**
	 * 初始化View
	 * 
	 * @param view
	 */
	private void initView(View view) {
		gridView = (StaggeredGridView) view.findViewById(R.id.staggereGridView_cf);
		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading); 
		rlLoadingError = (RelativeLayout) view.findViewById(R.id.network_load_error);
		// The retry button lives inside the error panel, which only appears after a failed first
		// load.
		btnRetryToFresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
		btnRetryToFresh.setOnClickListener(this);

		// One pixel size serves as both the gap between items and the grid's left and right
		// padding.
		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		gridView.setItemMargin(margin);
		gridView.setPadding(margin, 0, margin, 0);
		gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
	}

	/**
	 * Moves to the next page and appends its results; page returns to 1 only on refresh.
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
		view = inflater.inflate(R.layout.fragment_cf, container, false);
		initView(view);
		// A non-null adapter means the fragment already loaded data and only its view was rebuilt,
		// so the old items are shown without a request; otherwise page is fetched as a first load.
		if (adapter != null) {
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			showLoading(false); 
		}else {
			loadStatus = 3; 
			request(gameId, page);
		} 
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnRefresh) {
			// Does nothing while a request runs (state not 4) or while no items are shown; an
			// empty first load is recovered through the retry button.
			if (loadStatus == 4) {
				if (adapter == null || adapter.getCount() == 0) {
					return;
				}
				page = 1;
				loadStatus = 1;
				request(gameId, page);
			}
		} else if (v == ibtnMore) {
			// 更多按钮暂无操作
		}else if (v == btnRetryToFresh) {
			// Retry repeats the first load of the current page.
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
		// The action bar view is installed only by the page the user currently sees.
		if (getUserVisibleHint()) {
			initActionBar();
		}
	}

	@Override
	public void onPause() {
		super.onPause() ;
		Logger.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();  
		Logger.i(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any pending stale mark and ends the Timer's thread.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Runs on the Timer's thread and only sets the flag; the refresh happens on the next show.
	 */
	private class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			isRefresh = true; 
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser); 
		if (isVisibleToUser) {
			Logger.i(TAG, "CFFragment visible");
			// A pager can show its page before the page is attached; onResume then sets up the bar.
			if (getActivity() != null) {
				initActionBar();
			}
			if (timer != null) {
				timer.cancel();
			}
			if (isRefresh) {
				// The flag is consumed only when no request is running; otherwise it stays set for
				// a later show.
				if (loadStatus == 4) { 
					if (adapter != null && adapter.getCount() != 0) { 
						loadStatus = 1;
						ibtnRefresh.startAnimation(getRotateAnimation());
						page = 1;
						request(gameId, page); 
					} 
					isRefresh = false; 
				} 
			}
		} else {
			Logger.i(TAG, "CFFragment invisible"); 
			if (timer != null) {
				timer.cancel();
			}
			// 1000 * 60 * 60 = 3,600,000 ms, one hour after hiding; a cancelled Timer cannot
			// schedule again, so each hide creates a new one.
			timer = new Timer(); 
			timer.schedule(new RefreshTimerTask(), 1000 * 60 * 60);
		}
	}

	private Animation getRotateAnimation() {
		// One full turn about the view's centre every 1000 ms at constant speed, repeating until
		// clearAnimation is called.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(linearInterpolator);
		return rotateAnimation;
	}


}
