/*
 * Shows the logged-in user's exchange history as a one-column pull-to-refresh staggered grid,
 * fetched page by page from a remote endpoint. onCreateView either reuses items already in memory
 * or starts an initial fetch. Pull-down, pull-up and the retry button each set loadStatus and
 * curPage before calling getHistoryExChangeData. Its response handler reads loadStatus to decide
 * whether to replace or append items and which message or view to show, then sets loadStatus to 4.
 * A Timer started when the fragment is hidden flags a refresh after an hour, and the refresh runs
 * on the next show only if loadStatus is 4.
 */
package com.privetix.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetix.android.Listener.GoToTopListner;
import com.privetix.android.R;
import com.privetix.android.adapter.StaggeredAdapterForExchangeHistoryFragment;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.ExchangeHistoryInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.MD5;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeHistoryFragment extends BaseSherlockFragment implements View.OnClickListener {

    private static final String TAG = "ExchangeHistoryFragment";
    /**
     * Created in onCreate, not onCreateView, so the items outlive view recreation and the same
     * instance is handed to the adapter.
     */
    protected ObservableList<ExchangeHistoryInfo> mExchangeHistoryInfo;
    protected StaggeredGridView mStaggeredGridView;
    private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
    protected StaggeredAdapterForExchangeHistoryFragment mStaggeredAdapter = null;
    ImageView loadingImage;
    /**
     * Each caller sets this before getHistoryExChangeData, and the response handler and the
     * adapter listener read it. Every completion path (success, failure, not logged in) resets it
     * to 4.
     */
    public int loadStatus;
    /**
     * Written by getUrl and read by getToken, so the time sent in the URL and the time signed into
     * the token are the same value.
     */
    String time;
    /*
     * load status: 0 means loading more, 1 means pull-down refresh, 3 means
     * initial load with the loading view, 4 means loading finished
     */
    private RelativeLayout rlLoading, rlLoadingError;
    private Button btnRetryToRefresh;
    TextView tvNoHistoryTip;// shown when there is no exchange history

    protected String baseUrl;
    /**
     * Set on the Timer's background thread by RefreshTimerTask and consumed, then cleared, in
     * setUserVisibleHint.
     */
    private boolean isRefresh;
    private Timer timer;
    private View view;
    /**
     * Grid scroll state captured just before and restored just after the adapter's data change
     * during a load-more.
     */
    private Parcelable gridViewState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setHasOptionsMenu(true);
	mExchangeHistoryInfo = new ObservableList<>();
	mPageName = getResources().getString(R.string.frag_name_exchange_history);
    }

    /**
     * Joins the request's key#value pairs with '%' plus two fixed entries and returns the MD5 of
     * that string. It must run after time is set, which getUrl does. The IMEI gets the same '-' to
     * 'x' replacement as in the URL, so the signed and sent values match.
     */
    private String getToken() {
	String source = "action#getMyItems%appId#" + PrivetixApplication.appid + "%"
		+ "appType#" + "android" + "%" + "appver#a" + DeviceManager.getVersionName(getActivity()) + "%" + "bid#"
		+ PrivetixApplication.loginUserInfo.bid + "%" + "time#" + time + "%" + "udid#" + DeviceManager.getIMEI(getActivity()).replaceAll("-", "x") + "%"
		+ "privetixApp#APP_KEY_PLACEHOLDER%" + "d#SECRET_PLACEHOLDER";
	Log.i(TAG, "PrivetixApplication.loginUserInfo.bid == " + PrivetixApplication.loginUserInfo.bid);
	return MD5.getMD5(source.getBytes());
    }

    /**
     * 1-based page number. Pull-down and retry reset it to 1 and pull-up adds one. The handler
     * takes one back only when a load-more reply has no myItems array.
     */
    int curPage = 1;

    private String getUrl() {
	// baseUrl is rebuilt on every call, so login or version changes are picked up.
	baseUrl = "http://m.site.example/mobile/apps/jifen.php?action=getMyItems&appType=android&appId=" + PrivetixApplication.appid + "&udid="
		+ DeviceManager.getIMEI(getActivity()).replaceAll("-", "x") + "&bid=" + PrivetixApplication.loginUserInfo.bid + "&appver=a" + DeviceManager.getVersionName(getActivity());
	// A fresh timestamp for each request; it must be set before getToken is called on the next
	// line.
	time = CommonUtils.getTimeStamp();
	String url = baseUrl + "&time=" + time + "&page=" + curPage + "&token=" + getToken();
	Log.i(TAG, "url == " + url);
	return url;
    }

    /**
     * Hides the grid, spinner and tip, leaving only the retry panel.
     */
    private void showNetWorkErrorHint() {
	rlLoading.setVisibility(View.GONE);
	mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
	rlLoadingError.setVisibility(View.VISIBLE);
	tvNoHistoryTip.setVisibility(View.GONE);
    }

    /**
     * Only status 3 (initial load or retry) switches views here. Other statuses leave the screen
     * as it is, so the grid stays visible while pulling.
     */
    protected void showLoading(boolean isShow) {
	switch (loadStatus) {
	case 3:
	    if (isShow) {
		rlLoading.setVisibility(View.VISIBLE);
		mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.GONE);
		tvNoHistoryTip.setVisibility(View.GONE);
	    } else {
		rlLoading.setVisibility(View.GONE);
		mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
		rlLoadingError.setVisibility(View.GONE);
		tvNoHistoryTip.setVisibility(View.GONE);
	    }
	    break;
	}
    }

    protected void initView(View view) {
	btnRetryToRefresh.setOnClickListener(this);
	mStaggeredGridView.setColumnCount(1);
	final int margin = this.getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
	mStaggeredGridView.setItemMargin(margin);
	mStaggeredGridView.setPadding(margin, 22, margin, 0);
	mStaggeredGridView.setSelector(getResources().getDrawable(android.R.color.transparent));
	mPullToRefreshStaggeredGridView.setFilterTouchEvents(true);
	// OnRefreshListener2 gives separate callbacks for pull-down (reload page 1, replace) and
	// pull-up (next page, append).
	mPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

	    public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		loadStatus = 1;
		curPage = 1;
		getHistoryExChangeData();
	    }

	    public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		loadStatus = 0;
		curPage++;
		getHistoryExChangeData();
	    }
	});
	ImageButton ibtnScrollToTop = (ImageButton) view.findViewById(R.id.ibtn_scroll_to_top);
	mStaggeredGridView.setOnTouchListener(new GoToTopListner(getActivity(), ibtnScrollToTop, mStaggeredGridView));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	Logger.i(TAG, "onCreateView");
	view = inflater.inflate(R.layout.fragment_exchange_history, container, false);
	findViews(view);
	// When not logged in, no listeners are wired and no request is made; only the login tip is
	// shown.
	if (PrivetixApplication.isLogined()) {
	    initView(view);
	    // Items survive view recreation, so reattach them without a network call.
	    if (mExchangeHistoryInfo.size() > 0) {
		setAdapter();
	    } else {
		loadStatus = 3;
		getHistoryExChangeData();
	    }
	} else {
	    showNohistory();
	}
	return view;
    }

    private void findViews(View view) {
	tvNoHistoryTip = (TextView) view.findViewById(R.id.no_history_tip);
	mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) view.findViewById(R.id.ptr_staggereGridView_base);
	mStaggeredGridView = mPullToRefreshStaggeredGridView.getRefreshableView();
	rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
	rlLoadingError = (RelativeLayout) view.findViewById(R.id.network_load_error);
	btnRetryToRefresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
    }

    @Override
    public void onResume() {
	super.onResume();
	Logger.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
	super.onPause();
	Logger.i(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// Cancelling stops a pending RefreshTimerTask from firing after the fragment is gone.
	if (timer != null) {
	    timer.cancel();
	}
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	if (isVisibleToUser) {
	    Logger.i(TAG, "setUserVisibleHint visible");
	    // Becoming visible stops the one-hour countdown, so only an hour spent hidden sets
	    // isRefresh.
	    if (timer != null) {
		timer.cancel();
	    }
	    // Reloads as a pull-down refresh, which replaces the list on success, only when the flag
	    // was set and no request is in progress.
	    if (isRefresh && loadStatus == 4) {

		if (mExchangeHistoryInfo != null) {
		    loadStatus = 1;
		    getHistoryExChangeData();
		}
		isRefresh = false;
	    }
	} else {
	    Logger.i(TAG, "setUserVisibleHint invisible");
	    if (timer != null) {
		timer.cancel();
	    }
	    // A cancelled java.util.Timer cannot schedule again, so each hide creates a new one.
	    timer = new Timer();
	    // mark for refresh after one hour out of sight
	    timer.schedule(new RefreshTimerTask(), 3600000L);
	}
    }

    @Override
    public void onClick(View v) {
	if (v == btnRetryToRefresh) {
	    loadStatus = 3;
	    curPage = 1;
	    getHistoryExChangeData();
	}
    }

    /**
     * Runs on the Timer thread and touches no views; it only sets the flag read on the next show.
     */
    private class RefreshTimerTask extends TimerTask {
	@Override
	public void run() {
	    isRefresh = true;
	}
    }

    /**
     * Returns null for a null or empty array or on any JSONException. Otherwise it returns one
     * ExchangeHistoryInfo per element, in array order.
     */
    private ArrayList<ExchangeHistoryInfo> getDataFromJson(JSONArray jsonArray) {
	try {
	    if (jsonArray == null || jsonArray.length() <= 0) {
		return null;
	    }
	    ArrayList<ExchangeHistoryInfo> mList = new ArrayList<>(jsonArray.length());
	    for (int i = 0; i < jsonArray.length(); i++) {
		ExchangeHistoryInfo info = new ExchangeHistoryInfo((JSONObject) jsonArray.get(i));
		mList.add(info);
	    }
	    return mList;
	} catch (JSONException e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Deduplicates, switches from spinner to grid, and creates the adapter only when the grid has
     * none. Later calls reuse that adapter, which holds the same mExchangeHistoryInfo instance.
     */
    private void setAdapter() {
	Log.d(TAG, "setAdapter");
	clearRepeatedData();

	showLoading(false);

	StaggeredAdapterForExchangeHistoryFragment adapter = (StaggeredAdapterForExchangeHistoryFragment) mStaggeredGridView.getAdapter();
	if (adapter == null) {
	    mStaggeredAdapter = new StaggeredAdapterForExchangeHistoryFragment(getActivity(), mExchangeHistoryInfo);
	    // For load-more, the scroll position is saved before and restored after the data change,
	    // so appending a page does not move the user's place.
	    mStaggeredAdapter.setOnNotifyDataSetChangedListener(new StaggeredAdapterForExchangeHistoryFragment.INotifyDataSetChangedListener() {

		@Override
		public void beforeNotifyDataSetChanged() {
		    if (loadStatus == 0) {// 加载更多就记录位置
			onSaveStaggeredGridViewState();
		    }
		}

		@Override
		public void afterNotifyDataSetChanged() {
		    if (loadStatus == 0) {// 加载更多就恢复位置
			onRestoreStaggeredGridViewState();
		    }
		}
	    });
	    mStaggeredGridView.setAdapter(mStaggeredAdapter);
	}
    }

    /**
     * Removes later entries whose id equals an earlier entry's id and keeps the first occurrence;
     * entries with a null id are never removed. Example: ids [a,b,a,a]: at i=0, index 2 is
     * removed, the last a shifts into index 2 and is removed too, giving [a,b].
     */
    private void clearRepeatedData() {
	for (int i = 0; i < mExchangeHistoryInfo.size(); i++) {
	    Log.d(TAG, "id == " + mExchangeHistoryInfo.get(i).id);
	}
	if (mExchangeHistoryInfo == null) {
	    return;
	}
	if (1 == mExchangeHistoryInfo.size()) {
	    return;
	}

	for (int i = 0; i < mExchangeHistoryInfo.size(); i++) {
	    ExchangeHistoryInfo tmp = mExchangeHistoryInfo.get(i);
	    if (tmp.id != null) {
		for (int j = i + 1; j < mExchangeHistoryInfo.size(); j++) {
		    ExchangeHistoryInfo tmp2 = mExchangeHistoryInfo.get(j);
		    if (tmp2.id != null && tmp.id.equals(tmp2.id)) {
			mExchangeHistoryInfo.remove(j);
			// Removal shifts the next element into index j, so stepping back rechecks that slot.
			j--;
		    }
		}
	    }
	}
    }

    private void getHistoryExChangeData() {
	if (!PrivetixApplication.isLogined()) {// not logged in: show the login hint
	    showNohistory();
	    // Ends the pull indicator, because no request follows on this path.
	    mPullToRefreshStaggeredGridView.onRefreshComplete();
	    loadStatus = 4;
	    return;
	}
	Log.e(TAG, "getHistoryExChangeData");
	showLoading(true);
	AsyncNetClient.get(getUrl(), null, new AsyncHttpResponseHandler() {
	    @Override
	    public void onSuccess(int statusCode, Header[] headers, String content) {
		super.onSuccess(statusCode, headers, content);
		Log.e(TAG, "content == " + content);
		// A reply that comes after the fragment has left its activity has nothing to show on.
		if (null == content || !isAdded())
		    return;
		try {
		    JSONObject resultJSONObj = new JSONObject(content);
		    // isNull is true both for a missing key and for JSON null, so either case leaves the
		    // array null and falls to the final else branch.
		    JSONArray myItemsJSONArray = resultJSONObj.isNull("myItems") ? null : resultJSONObj.getJSONArray("myItems");
		    Log.e(TAG, "myItemsJSONArray == " + myItemsJSONArray);
		    if (myItemsJSONArray != null && myItemsJSONArray.length() > 0) {
			ArrayList<ExchangeHistoryInfo> dataFromJson = getDataFromJson(myItemsJSONArray);
			if (dataFromJson != null && dataFromJson.size() > 0) {
			    // Refresh (1) and initial load (3) replace the list, and only refresh shows a
			    // success toast. Load-more (0) appends.
			    if (loadStatus == 1) {
				mExchangeHistoryInfo.clear();
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
			    } else if (loadStatus == 3) {
				mExchangeHistoryInfo.clear();
			    }
			    mExchangeHistoryInfo.addAll(dataFromJson);
			}
			// Called even when no items were parsed, so the spinner is still replaced by the grid.
			setAdapter();

		    } else if (myItemsJSONArray != null && myItemsJSONArray.length() == 0) {// empty list: show the no-history tip
			showNohistory();
		    } else {
			// A reply without a myItems array: the initial load shows the retry panel, a refresh
			// shows a failure toast, and a load-more undoes its page increment.
			if (loadStatus == 3) {
			    showNetWorkErrorHint();
			} else {
			    if (loadStatus == 1) {
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
			    } else if (loadStatus == 0) {// 加载更多的时候要再减一了
				curPage--;
				Toast.makeText(getActivity(), getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
			    }
			}
		    }
		} catch (JSONException e1) {
		    e1.printStackTrace();
		    showNetWorkErrorHint();
		} finally {
		    // Runs after every parse outcome, including the JSONException path, so the indicator
		    // always stops and the status returns to 4.
		    mPullToRefreshStaggeredGridView.onRefreshComplete();
		    loadStatus = 4;
		}
	    }

	    @Override
	    public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		error.printStackTrace();
		showNetWorkErrorHint();
		mPullToRefreshStaggeredGridView.onRefreshComplete();
		loadStatus = 4;
	    }
	});

    }

    /**
     * For a logged-in load-more, an empty page means the end of the list: only a toast is shown
     * and the grid stays. Otherwise all views are hidden and the tip shows either the no-history
     * text or the login prompt.
     */
    public void showNohistory() {
	if (PrivetixApplication.isLogined() && loadStatus == 0) {
	    Toast.makeText(getActivity(), getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
	    return;
	}
	Log.e(TAG, "showNohistory");
	rlLoading.setVisibility(View.GONE);
	mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
	rlLoadingError.setVisibility(View.GONE);
	if (PrivetixApplication.isLogined()) {
	    tvNoHistoryTip.setText(R.string.no_exchange_tip);
	} else {
	    tvNoHistoryTip.setText(R.string.pls_login);
	}
	tvNoHistoryTip.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the grid's state in gridViewState for the matching restore call.
     */
    public void onSaveStaggeredGridViewState() {
	gridViewState = mStaggeredGridView.onSaveInstanceState();
    }

    public void onRestoreStaggeredGridViewState() {
	mStaggeredGridView.onRestoreInstanceState(gridViewState);
    }

}
