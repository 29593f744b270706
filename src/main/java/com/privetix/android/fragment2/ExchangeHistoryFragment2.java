/*
 * Shows a user's exchange history as a one-column staggered grid with pull-to-refresh, fetched
 * page by page over HTTP. loadData builds a signed URL and passes it to HttpClient2 with an
 * ExchangeResponseHandler. That handler parses the reply through parseItems, fills items, and
 * calls setupAdapter or one of the show methods. loadState, page and items are shared fields that
 * the refresh, edge and response helper classes read and write directly. After the fragment has
 * been hidden for an hour, a timer sets needsReload, and the next time it becomes visible while
 * idle it refreshes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.ExchangeAdapter;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.TrackedFragment;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.ExchangeHistoryInfo;
import com.privetix.android.listener.GoToTopListener;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.tools.MD5;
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

/**
 * 兑换历史
 * 
 */
public class ExchangeHistoryFragment2 extends TrackedFragment implements
		OnClickListener {

	private static final String TAG = "ExchangeHistoryFragment";
	ImageView loadingImage;
	TextView noHistoryTip;
	PullToRefreshStaggeredGridView refreshLayout;
	/**
	 * Set by buildUrl just before buildSignature reads it, so the query's time and the signed time
	 * are the same value.
	 */
	String timestamp;
	protected String url;
	private Timer timer;
	/**
	 * Set by ResumeTask on the Timer thread and cleared by setUserVisibleHint once a reload has
	 * been started.
	 */
	private boolean needsReload;
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	private Button retryButton;
	protected StaggeredGridView gridView;
	/**
	 * Created once in onCreate, so it outlives the view and a recreated view can show it without a
	 * new request.
	 */
	protected ObservableList2<ExchangeHistoryInfo> items;
	protected ExchangeAdapter adapter = null;
	/**
	 * Page number sent in the query: a pull-down resets it to 1, a pull-up increments it, and the
	 * response handler decrements it when a load-more brings back nothing.
	 */
	int page = 1;
	// 0 loading more, 1 refreshing, 3 first load, 4 idle
	public int loadState;
	private View rootView;
	/**
	 * Grid state captured by saveScrollState; it stays null until the first save.
	 */
	private Parcelable listState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		items = new ObservableList2<ExchangeHistoryInfo>();
		this.pageName = getResources().getString(
				R.string.frag_name_exchange_history);
	}

	// token signed over the request parameters
	private String buildSignature() {
		// Uses the same appId, bid, version ("a" plus version name) and device id (dashes replaced
		// by "x") as buildUrl, so the token matches the query; page is not part of the signed
		// string.
		String s = "action#getMyItems%appId#" + PrivetixApplication.appid
				+ "%appType#android" + "%appver#a"
				+ DeviceUtil.getVersionName(getActivity()) + "%bid#"
				+ PrivetixApplication.loginUserInfo.bid + "%time#" + timestamp
				+ "%udid#"
				+ DeviceUtil.getDeviceId(getActivity()).replaceAll("-", "x")
				+ "%privetixApp#do5" + "%d#YOUR_SIGN_KEY";
		Log.i(TAG, "PrivetixApplication.loginUserInfo.bid == "
				+ PrivetixApplication.loginUserInfo.bid);
		// The token is the MD5 of the string's bytes in the platform default charset.
		String token = MD5.getMD5(s.getBytes());
		return token;
	}

	private String buildUrl() {
		// The url field keeps only the base query; time, page and token are appended on each call.
		url = "http://m.videoapp.example/mobile/apps/jifen.php?action=getMyItems&appType=android&appId="
				+ PrivetixApplication.appid
				+ "&udid="
				+ DeviceUtil.getDeviceId(getActivity()).replaceAll("-", "x")
				+ "&bid="
				+ PrivetixApplication.loginUserInfo.bid
				+ "&appver=a"
				+ DeviceUtil.getVersionName(getActivity());
		// Must come before buildSignature, which reads timestamp. Example: for page 2 the result
		// ends with "&time=<t>&page=2&token=<md5 over the same t>".
		timestamp = ScreenUtil.getTimestamp();
		String urlWithParams = url + "&time=" + timestamp + "&page=" + page
				+ "&token=" + buildSignature();
		Log.i(TAG, "url == " + urlWithParams);
		return urlWithParams;
	}

	/**
	 * Leaves only the error layout, whose retry button restarts a first load.
	 */
	final void showNetworkError() {
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		noHistoryTip.setVisibility(View.GONE);
	}

	/**
	 * Acts only on a first load (state 3), swapping the loading layout and the grid; during a
	 * refresh or load-more it leaves the views untouched.
	 */
	protected void setLoadingVisible(boolean visible) {
		switch (loadState) {
		case 3:
			if (visible) {
				loadingLayout.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				noHistoryTip.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				noHistoryTip.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Needs findViews to have run first, because it uses retryButton, gridView and refreshLayout.
	 */
	protected void setupGridView(View rootView) {
		retryButton.setOnClickListener(this);
		gridView.setColumnCount(1);
		int offset = getResources().getDimensionPixelSize(
				R.dimen.gridview_item_margin);
		gridView.setItemMargin(offset);
		gridView.setPadding(offset, 22, offset, 0);
		gridView.setSelector(getResources().getDrawable(
				android.R.color.transparent));
		refreshLayout.setFilterTouchEvents(true);
		refreshLayout.setOnRefreshListener(new ExchangeRefreshListener(this));

		final ImageButton scrollTotopBtn = (ImageButton) rootView
				.findViewById(R.id.ibtn_scroll_to_top);
		gridView.setOnTouchListener(new GoToTopListener(getActivity(),
				scrollTotopBtn, gridView));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_exchange_history,
				container, false);
		findViews(rootView);
		// When this flag is true the grid is prepared and data is reused or loaded; otherwise the
		// tip view is shown and no request is made.
		if (PrivetixApplication.isAutoLoginDisabled()) {
			setupGridView(rootView);
			// A non-empty list left over from an earlier view is shown at once; an empty one
			// triggers a first load (state 3), which shows the loading layout.
			if (items.size() > 0) {
				setupAdapter();
			} else {
				loadState = 3;
				loadData();
			}
		} else {
			showNoHistory();
		}
		return rootView;
	}

	/**
	 * Must run before any show or loading method, since those dereference these fields.
	 */
	private void findViews(View rootView) {
		noHistoryTip = ((TextView) (rootView.findViewById(R.id.no_history_tip)));
		refreshLayout = (PullToRefreshStaggeredGridView) rootView
				.findViewById(R.id.ptr_staggereGridView_base);
		gridView = refreshLayout.getRefreshableView();
		loadingLayout = (RelativeLayout) rootView
				.findViewById(R.id.network_loading);
		errorLayout = (RelativeLayout) rootView
				.findViewById(R.id.network_load_error);
		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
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
		// Cancels the hour-long timer so that ResumeTask does not fire after the fragment is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible cancels the pending timer. If the timer already fired, a refresh starts
		// only when the state is idle (4); otherwise needsReload stays true and the next visible
		// call tries again.
		if (isVisibleToUser) {
			Logger.log(TAG, "setUserVisibleHint visible");
			if (timer != null) {
				timer.cancel();
			}
			if (needsReload) {
				if (loadState == 4) {
					if (items != null) {
						loadState = 1;
						loadData();
					}
					needsReload = false;
				}
			}
		} else {
			Logger.log(TAG, "setUserVisibleHint invisible");
			if (timer != null) {
				timer.cancel();
			}
			// Hidden: schedules ResumeTask after 60*60*1000 = 3,600,000 ms, one hour, replacing
			// any earlier timer.
			timer = new Timer();
			timer.schedule(new ResumeTask(), 60 * 60 * 1000);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == retryButton) {
			// A retry is a fresh first load from page 1, so the loading layout shows and the reply
			// replaces the list.
			loadState = 3;
			page = 1;
			loadData();
		}

	}

	/**
	 * Returns null for a null or empty array and for any JSONException, so one bad element
	 * discards the whole page.
	 */
	ArrayList<ExchangeHistoryInfo> parseItems(JSONArray array) {
		try {
			if (array == null || array.length() <= 0) {
				return null;
			}
			final int len = array.length();
			final ArrayList<ExchangeHistoryInfo> items = new ArrayList<ExchangeHistoryInfo>(array.length());
			for (int i = 0; i < len; i++) {
				items.add(new ExchangeHistoryInfo((JSONObject) array.get(i)));
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes duplicates first and reveals the grid after a first load. The adapter is created
	 * only once, wrapping items; later calls change only the shared list.
	 */
	final void setupAdapter() {
		Log.d(TAG, "setAdapter");
		removeDuplicates();
		setLoadingVisible(false);
		ExchangeAdapter currentAdapter = (ExchangeAdapter) gridView.getAdapter();
		if (currentAdapter == null) {
			adapter = new ExchangeAdapter(getActivity(), items);
			adapter.setEdgeListener(new ExchangeEdgeListener(this));
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * Keeps the first entry of each id and drops later ones; entries with a null id are never
	 * compared or removed. Example: ids [a, b, a, a] become [a, b].
	 */
	private void removeDuplicates() {
		for (int i = 0; i < items.size(); i++) {
			Log.d(TAG, "id == " + items.get(i).id);
		}
		if (items == null || 1 == items.size()) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			ExchangeHistoryInfo info1 = items.get(i);
			if (info1.id == null) {
				continue;
			}
			for (int j = i + 1; j < items.size(); j++) {
				ExchangeHistoryInfo info2 = items.get(j);
				if (info2.id == null) {
					continue;
				}
				if (info1.id.equals(info2.id)) {
					items.remove(j);
					// Stepping j back rechecks the element that shifted into the removed slot;
					// without it, the second of two adjacent duplicates would be skipped.
					j--;
				}
			}
		}
	}

	final void loadData() {
		// When the flag is false, the tip view is shown, the pull indicator is stopped and the
		// state goes idle without a request; otherwise the reply arrives asynchronously at
		// ExchangeResponseHandler.
		if (!PrivetixApplication.isAutoLoginDisabled()) {
			showNoHistory();
			refreshLayout.onRefreshComplete();
			loadState = 4;
			return;
		} else {
			Log.e(TAG, "getHistoryExChangeData");
			setLoadingVisible(true);
			HttpClient2.get(buildUrl(), null, new ExchangeResponseHandler(this));
		}

	}

	public void showNoHistory() {
		// During a load-more (state 0) with the flag set, only a no-more-data toast appears and
		// the list stays visible. In every other case the other layouts are hidden and the tip
		// shows text chosen by the flag.
		if (PrivetixApplication.isAutoLoginDisabled()
				&& loadState == 0) {
			Toast.makeText(getActivity(),
					getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT)
					.show();
		} else {
			Log.e(TAG, "showNohistory");
			loadingLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			if (PrivetixApplication.isAutoLoginDisabled()) {
				noHistoryTip.setText(R.string.no_exchange_tip);
			} else {
				noHistoryTip.setText(R.string.pls_login);
			}
			noHistoryTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on the Timer's own thread and only sets the flag; the reload itself happens in
	 * setUserVisibleHint.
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
