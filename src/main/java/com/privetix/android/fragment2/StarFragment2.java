/*
 * Shows a one-column pull-to-refresh grid of stars for one tab, loaded by an HttpHelper whose
 * responses reach parseResponse through StarLoadCallback. The shared state field tells those
 * callbacks and the refresh listener which load is running, and so which views, toasts and list
 * changes apply. When isAutoLoginDisabled() is true, a follow-state request for all loaded stars
 * follows each parsed page, and NotifyResponseHandler finishes the load. After an hour hidden, the
 * next time the fragment becomes visible the list reloads.
 */
package com.privetix.android.fragment2;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.StarAdapter;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.TrackedFragment;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.entity.TabInfo;
import com.privetix.android.listener.GoToTopListener;
import com.privetix.android.net.HttpClient2;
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

public class StarFragment2 extends TrackedFragment implements View.OnClickListener {
	private static final String TAG = "StarFragment";

	PullToRefreshStaggeredGridView refreshView;

	protected StaggeredGridView gridView;

	private RelativeLayout loadingLayout;

	ImageView loadingImage;

	private RelativeLayout errorLayout;

	private Button retryButton;

	private Timer timer;
	private boolean resumeFlag;// 切换视图刷新标识

	protected StarAdapter adapter = null;

	protected ObservableList2<StarInfo> starList;

	protected String url;// 获取数据的url

	protected HttpHelper loader;

	// 下拉加载和刷新的状态标识: 3 首次加载, 1 刷新, 0 加载更多, 4 完成
	public int state;

	TabInfo tabInfo;
	private Parcelable gridState;
	/**
	 * Created at field initialisation so onCreate can hand it to the loader; every response of
	 * this fragment's loader comes back to this instance.
	 */
	protected HttpHelper.LoadCallback loadListener = new StarLoadCallback(this);
	private View rootView;

	/**
	 * Registered in onActivityCreated and unregistered in onDestroy, so it only redraws the list
	 * while the fragment exists.
	 */
	public BroadcastReceiver receiver = new LoginReceiver(this);

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setHasOptionsMenu(true);
		Bundle bundle = getArguments();
		if (bundle != null) {
			tabInfo = bundle.getParcelable("tabInfo");
			// tabInfo.url must contain "appver", and everything from its last occurrence is
			// replaced. E.g. a tail "appver-a1.0_page-3.html" with version name 2.1 becomes
			// "appver-a2.1_page-1.html", so loading always starts at page 1.
			url = tabInfo.url.substring(0, tabInfo.url.lastIndexOf("appver"));
			url += "appver-a" + DeviceUtil.getVersionName(getActivity()) + "_page-" + 1 + ".html";
			starList = new ObservableList2<StarInfo>();
			loader = new HttpHelper(url);
			loader.setCallback(loadListener);
		}

		if (tabInfo == null) {
			pageName = getResources().getString(R.string.frag_name_star);
		} else {
			pageName = tabInfo.name;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("LOGIN_ACTION");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Used when a first load fails or returns no stars; the retry button inside the error layout
	 * restarts the first load through onClick.
	 */
	final void showErrorView() {

		loadingLayout.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Acts only in state 3: true shows the loading animation and hides the grid and error views,
	 * while false shows the grid. In states 0, 1 and 4 the views stay as they are.
	 */
	protected void showLoading(boolean show) {
		switch (state) {
		case 3:
			if (show) {
				loadingLayout.setVisibility(View.VISIBLE);
				ScreenUtil.setLoadingAnimation(loadingImage, show);
				refreshView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				ScreenUtil.setLoadingAnimation(loadingImage, show);
				refreshView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	protected void initViews(View v) {
		refreshView = (PullToRefreshStaggeredGridView) v.findViewById(R.id.ptr_staggereGridView_base);
		gridView = refreshView.getRefreshableView();
		loadingLayout = (RelativeLayout) v.findViewById(R.id.network_loading);
		loadingImage = (ImageView) loadingLayout.findViewById(R.id.loading_image);

		errorLayout = (RelativeLayout) v.findViewById(R.id.network_load_error);
		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);

		gridView.setColumnCount(1);
		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);

		gridView.setItemMargin(margin);
		gridView.setPadding(margin, 0, margin, 0);
		gridView.setSelector(getResources().getDrawable(android.R.color.transparent));

		refreshView.setFilterTouchEvents(true);
		refreshView.setOnRefreshListener(new StarRefreshListener(this));

		ImageButton scrollToTop = (ImageButton) v.findViewById(R.id.ibtn_scroll_to_top);
		gridView.setOnTouchListener(new GoToTopListener(getActivity(), scrollToTop, gridView));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_base, container, false);
		initViews(rootView);
		// A non-empty list means the view is being rebuilt for a fragment that already holds
		// stars, so the existing adapter is reattached and nothing is requested. An empty list
		// starts a first load in state 3.
		if (starList.size() > 0) {
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			state = 3;
			showLoading(true);
			loader.onStart();
		}
		// On a first load this attaches an adapter over the still-empty list, which the response
		// later fills; after a reattach it finds an adapter and does nothing.
		initAdapter();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume");

		// When isAutoLoginDisabled() is true, the follow state is fetched again for all loaded
		// stars, except during a first load (state 3), whose own response fetches it; otherwise
		// the list only redraws.
		if (PrivetixApplication.isAutoLoginDisabled() && state != 3) {
			checkNotifications();
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log(TAG, "onPause");

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Logger.log(TAG, "setUserVisibleHint visible");
			if (timer != null) {
				timer.cancel();
			}

			// A reload happens only once the hour has passed and no load is running (state 4). It
			// runs as a refresh, so parseResponse replaces the list; otherwise resumeFlag stays
			// set for the next time the fragment becomes visible.
			if (resumeFlag) {
				if (state == 4) {
					if (starList != null) {
						state = 1;
						showLoading(true);
						loader.onStart();
					}
					resumeFlag = false;
				}
			}
		} else {
			Logger.log(TAG, "setUserVisibleHint invisible");
			if (timer != null) {
				timer.cancel();
			}
			// Each hide cancels the previous timer and starts a new one of 60 × 60 × 1000 =
			// 3,600,000 ms, one hour.
			timer = new Timer();
			timer.schedule(new RefreshTimerTask(), 60 * 60 * 1000);
		}
	}

	/**
	 * Runs on the Timer thread and only raises resumeFlag; the reload itself happens later in
	 * setUserVisibleHint.
	 */
	private class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			resumeFlag = true;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == retryButton) {
			state = 3;
			showLoading(true);
			loader.onStart();
		}

	}

	/**
	 * Returns null for a null or empty array, or when a JSONException occurs while reading any
	 * element, in which case the stars already read are dropped.
	 */
	private ArrayList<StarInfo> parseStars(JSONArray array) {

		try {
			if (array == null || array.length() <= 0) {
				return null;
			}
			ArrayList<StarInfo> data = new ArrayList<StarInfo>(array.length());

			for (int i = 0; i < array.length(); i++) {
				JSONObject o = (JSONObject) array.get(i);
				data.add(new StarInfo(o));
			}

			return data;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the adapter only when the grid has none, so the repeated calls from the load
	 * callbacks do nothing after the first. The adapter shares starList and loader, so later list
	 * changes need only notifyDataSetChanged.
	 */
	final void initAdapter() {
		StarAdapter adapter2 = (StarAdapter) gridView.getAdapter();
		if (adapter2 == null) {
			adapter = new StarAdapter(getActivity(), starList, loader);

			adapter.setGridScrollListener(new StarAdapterScrollListener(this));

			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A missing or empty "user" array is reported according to state, and the method then returns
	 * without touching the list.
	 */
	protected void parseResponse(String result) {
		try {
			JSONObject json = new JSONObject(result);
			JSONArray array = null;

			if (!json.isNull("user")) {
				array = json.getJSONArray("user");
			}

			if (array == null || array.length() <= 0) {
				if (state == 3)
					showErrorView();
				else if (state == 1) {
					showLoading(false);
					Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT)
							.show();
				} else if (state == 0) {
					Toast.makeText(getActivity(), getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
				}

				return;
			}

			ArrayList<StarInfo> data = parseStars(array);

			// Refresh (1) and first load (3) replace the list, with a success toast for refresh; a
			// next-page load (0) appends after the current stars.
			if (null != data && data.size() > 0) {
				if (state == 1) {
					starList.clear();
					Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT)
							.show();
				} else if (state == 3) {
					starList.clear();
				}
				starList.addAll(data);
			}

			// With isAutoLoginDisabled() true, NotifyResponseHandler sets up the views after the
			// follow-state request instead of this method.
			if (PrivetixApplication.isAutoLoginDisabled()) {
				checkNotifications();
			} else {
				initAdapter();
				showLoading(false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (state == 3)
				showErrorView();
		}
	}

	/**
	 * Every loaded bid is followed by a comma, e.g. bids 7 and 9 give "rbid=7,9,". Needs
	 * PrivetixApplication.loginUserInfo to be set.
	 */
	private void checkNotifications() {
		StringBuilder bids = new StringBuilder();
		for (int i = 0; i < starList.size(); i++) {
			bids.append(starList.get(i).getBid()).append(",");
		}
		String url = "http://stats.example/bus/notify/getNotify.php?bid="
				+ PrivetixApplication.loginUserInfo.bid + "&rbid="
				+ bids.toString() + "&nomsg=1";
		HttpClient2.get(url,
				null, new NotifyResponseHandler(this));
	}

	/**
	 * Called through StarAdapterScrollListener only in state 0. restoreScrollState applies the
	 * last saved state, so a restore before any save passes null to the grid.
	 */
	public void saveScrollState() {
		gridState = gridView.onSaveInstanceState();

	}

	public void restoreScrollState() {
		gridView.onRestoreInstanceState(gridState);
	}

}
