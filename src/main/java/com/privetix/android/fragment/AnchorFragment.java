/*
 * Shows a staggered grid of anchor entries for one game, fetched page by page as a JSON array from
 * a remote endpoint, and puts refresh, more and search buttons on the activity's action bar. The
 * int loadStatus ties the steps together: every caller sets it before calling request, and the
 * response handlers, setUpAdapter and showLoading each branch on it to build the adapter, replace
 * or append data, spin the refresh icon or switch between the loading and error panels. Both
 * handlers end by setting it to 4. While the page is hidden a Timer marks the data stale after an
 * hour, and the next show refreshes an idle, non-empty list from page 1.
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
import com.privetix.android.adapter.AnchorStaggeredAdapter;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.entity.AnchorInfo;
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
 * 主播fragment
 */
public class AnchorFragment extends BaseSherlockFragment implements
		View.OnClickListener {
	private View view;
	private static final String TAG = AnchorFragment.class.getSimpleName();
	// 刷新按钮
	private ImageButton ibtnRefresh;
	// 更多按钮
	private ImageButton ibtnMore;
	// 搜索按钮
	private ImageButton ibtnSearch;

	// 加载中，页面刚载入
	private RelativeLayout rlLoading;
	// 加载更多
	private RelativeLayout rlLoadMore;
	// 加载错误
	private RelativeLayout rlLoadingError;

	private StaggeredGridView gridView;

	private Button btnRetryToRefresh;

	// 游戏ID，默认802
	private String gameId = "802";

	/**
	 * Null until a first load succeeds; onCreateView uses it to tell a first creation from a
	 * rebuilt view, and refresh runs only once it holds items.
	 */
	private AnchorStaggeredAdapter adapter;

	// 当前加载页数
	private int page = 1;
	// 0:滚动加载更多 1：刷新 3：页面刚载入 4：已经请求结束
	private int loadStatus;

	/**
	 * Set by RefreshTimerTask an hour after the page is hidden; read and cleared in
	 * setUserVisibleHint when the page is shown again.
	 */
	private boolean isRefresh;

	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); 
		mPageName = AnchorFragment.class.getSimpleName(); 
	}

	public void notifyShowFragment() {
	}

	/**
	 * 初始化actionBar
	 */
	private void initActionBar() {
		// A fresh custom view is inflated on every call, so the three button fields always point
		// at the bar currently shown, with this fragment as their click listener.
		final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		View v = LayoutInflater.from(getSherlockActivity()).inflate(
				R.layout.actionbar_customview_main, null);

		ibtnRefresh = (ImageButton) v.findViewById(R.id.ibtn_refresh);
		ibtnMore = (ImageButton) v.findViewById(R.id.ibtn_more);
		ibtnSearch = (ImageButton) v.findViewById(R.id.ibtn_search);

		ibtnRefresh.setOnClickListener(this);
		ibtnMore.setOnClickListener(this);
		ibtnSearch.setOnClickListener(this);

		actionBar.setDisplayShowHomeEnabled(false);

		// Passing DISPLAY_SHOW_CUSTOM as both value and mask turns on only that option and leaves
		// the other display flags as they were.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(v);
		// The newly inflated refresh button starts still, so a refresh still in flight (loadStatus
		// 1) gets its spin back here.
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
		// showLoading branches on loadStatus, so callers must set it first: 3 shows the loading
		// panel, 1 spins the refresh button, 0 shows nothing.
		showLoading(true);

		RequestParams params = new RequestParams();
		// The query carries the game id and the 1-based page number, for example page=2 after one
		// load-more.
		params.put("gameId", gameId);
		params.put("page", String.valueOf(page));
		Logger.i(TAG, AsyncNetClient
				.getUrlWithQueryString("http://www.videoportal.example/api/top.php?key=YOUR_API_KEY", params));

		AsyncNetClient.get("http://www.videoportal.example/api/top.php?key=YOUR_API_KEY", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Logger.i(TAG, content);
						// The response can arrive after the fragment is detached, so views and
						// resources are touched only while it is added.
						if (isAdded() && content != null) {

							try {
								if (!"".equals(content)) {
									// A body that is not a JSON array throws here and ends in the
									// catch below.
									JSONArray jsonArray = new JSONArray(content);
									// 如果结果大于0
									if (jsonArray.length() > 0) {
										// The body is parsed a second time inside parseData; the
										// array is already known to be non-empty, so a null result
										// can only come from a parse failure there.
										ArrayList<AnchorInfo> anchorInfos = parseData(content);
										setUpAdapter(anchorInfos);
										showLoading(false);
									} else {
										// An empty array ends an append (0) with no change; at
										// first load (3) it shows the error panel, and on refresh
										// (1) it only stops the spinner, so the old items stay.
										if (loadStatus != 0) {
											if (loadStatus == 3) {
												showNetWorkErrorHint();
											} else if (loadStatus == 1) {
												showLoading(false);
											}
										}
									}
								} else if (loadStatus == 3) {
									// An empty body is handled like a failure: error panel at
									// first load, otherwise showLoading(false), which only acts in
									// state 1.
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
						// Set even when the fragment is detached; refresh from the button or after
						// the hidden hour needs state 4 to run again.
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
									Toast.makeText(getActivity(),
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
		// Only the error panel with its retry button stays visible.
		rlLoading.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置Adapter
	 */
	private void setUpAdapter(ArrayList<AnchorInfo> anchorInfos) {
		// Cases 0 and 1 use the existing adapter, so they depend on an earlier first load (3)
		// having built it. A null list is ignored, except on refresh, where it shows the failure
		// toast.
		switch (loadStatus) {
		case 0:
			if (anchorInfos != null) {
				// Saving the grid state before the change and restoring it after keeps the current
				// scroll position while the appended items arrive.
				Parcelable state = gridView.onSaveInstanceState();
				adapter.addData(anchorInfos);
				adapter.notifyDataSetChanged();
				gridView.onRestoreInstanceState(state);
			}
			break;
		case 1:
			if (anchorInfos != null) {
				// Refresh replaces everything with page 1 and sets the adapter on the grid again
				// so it rebinds to the new contents.
				adapter.clearData();
				adapter.addData(anchorInfos);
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
		case 3:
			if (anchorInfos != null) {
				adapter = new AnchorStaggeredAdapter(getActivity(), anchorInfos);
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
	private ArrayList<AnchorInfo> parseData(String resultString) {
		// Returns one AnchorInfo per array element, in order, each element cast to JSONObject;
		// returns null for an empty array or text that fails to parse.
		try {
			JSONArray jsonArray = new JSONArray(resultString);
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject jsonObject = null;
				AnchorInfo ct = null;
				ArrayList<AnchorInfo> list = new ArrayList<AnchorInfo>(
						jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = (JSONObject) jsonArray.get(i);
					ct = new AnchorInfo(jsonObject);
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

		// Only states 1 and 3 change anything: 1 starts or stops the refresh spin, 3 swaps the
		// loading panel for the grid. States 0 and 4 leave the screen as it is.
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
		gridView = (StaggeredGridView) view
				.findViewById(R.id.staggereGridView_anchor);
		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		rlLoadMore = (RelativeLayout) view
				.findViewById(R.id.network_load_more);
		rlLoadingError = (RelativeLayout) view
				.findViewById(R.id.network_load_error);
		// The retry button sits inside the error panel, so it can only be pressed after a failed
		// first load.
		btnRetryToRefresh = (Button)rlLoadingError
				.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this); 

		// The same pixel size is used for the gap between items and for the grid's left and right
		// padding.
		int margin = getResources().getDimensionPixelSize(
				R.dimen.gridview_item_margin);
		
		gridView.setItemMargin(margin); 
		gridView.setPadding(margin, 0, margin, 0);  
		// A transparent selector draws no highlight when an item is touched.
		gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
	}

	/**
	 * Advances to the next page and appends its results; only refresh sets page back to 1.
	 */
	private void onLoadMore() {
		loadStatus = 0;
		page++;
		Logger.i(TAG, "page:" + page);
		request(gameId, page);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView");
		view = inflater.inflate(R.layout.fragment_anchor, container, false);
		initView(view);
		// A non-null adapter means the view is being rebuilt for a fragment that already holds
		// data, so the old items are shown without a request; otherwise page is fetched as a first
		// load.
		if (adapter != null) {
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			showLoading(false);
		}else {
			loadStatus = 3; 
			request(gameId,page);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnRefresh) {
			// Ignored while a request is running (state not 4) and while there is nothing yet to
			// refresh; an empty first load recovers through the retry button instead.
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
		} else if (v== btnRetryToRefresh) {
			// Retry repeats the first load of the current page.
			loadStatus = 3;
			request(gameId,page);
		} else if (v == ibtnSearch) {
			Intent intent = new Intent(getActivity(), SearchKeyWordActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		// Only the page the user is looking at installs its view on the activity's action bar.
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
		super.onDestroy();
		// Cancelling stops the pending task and the Timer's thread.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Runs on the Timer's own thread and only sets a flag; the refresh itself waits for the next
	 * show.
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
			Logger.i(TAG, "AnchorFragment visible");
			// A pager can show its page before the page is attached; onResume then sets up the bar.
			if (getActivity() != null) {
				initActionBar();
			}
			if (timer != null) {
				timer.cancel();
			}
			// The stale flag is consumed only while no request is running; otherwise it stays set
			// until a later show.
			if (isRefresh) {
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
			Logger.i(TAG, "AnchorFragment invisible");
			if (timer != null) {
				timer.cancel();
			}
			// 1000 * 60 * 60 = 3,600,000 ms, so the data counts as stale one hour after hiding; a
			// cancelled Timer cannot schedule again, so a new one is made each time.
			timer = new Timer();
			timer.schedule(new RefreshTimerTask(), 1000 * 60 * 60);
		}
	}

	/**
	 * 旋转动画
	 */
	private Animation getRotateAnimation() {
		// One full turn about the view's centre (0.5 of width and height) every 1000 ms, at
		// constant speed, repeating until clearAnimation is called.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(linearInterpolator);
		return rotateAnimation;
	}
}
