/*
 * Shows award items in a two-column pull-to-refresh grid, or a scrollable list of opening times in
 * its place when the current minute falls outside the first time slot. onCreate builds the item
 * list and reads the slots, and onCreateView wires the views through initViews. It then either
 * shows items already in taskList through refreshList, or sets loadState to 3, shows the
 * full-screen loading view and requests a page. Each request passes an AwardResponseHandler built
 * on this fragment to HttpClient2.get. The show methods switch which of the loading, error, grid
 * and opening-time views is visible, and the retry button repeats the request in state 3.
 */
package com.privetix.android.fragment2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.CreditsTaskActivity;
import com.privetix.android.adapter2.CreditsAdapter;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.TrackedFragment;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.AwardInfo;
import com.privetix.android.entity.TimeBucket;
import com.privetix.android.listener.GoToTopListener;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.tools.TimeUtils;
import com.privetix.android.view.ReboundScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;

public class AwardsFragment extends TrackedFragment implements View.OnClickListener {

	private static final String LOG_TAG = "AdwardsFragment";
	protected StaggeredGridView gridView;
	ImageView loadingImage;
	PullToRefreshStaggeredGridView refreshView;
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	private Button retryButton;
	private View rootView;
	private Parcelable savedState;
	protected String label;
	
	protected CreditsAdapter adapter = null;

	/**
	 * Sent with every request by loadPage; paging starts at page 0 with 30 rows per page.
	 */
	int page = 0;
	int refreshMode = 1;
	int pageSize = 30;
	int itemCount = 0;

	/**
	 * Created in onCreate, so it outlives each view; onCreateView reads its size to choose between
	 * showing what it holds and starting a request.
	 */
	ObservableList2<AwardInfo> taskList = null;

	/**
	 * Request mode read by showLoadingState and showEmptyOrError: 3 is set here before a first or
	 * retried load, while 1 and 0 get the refresh-failed and no-more-data toasts.
	 */
	public int loadState;
	final int refreshCode = 1;
	final int loadMoreCode = 2;
	Handler handler = new CreditsHandler(this);
	boolean firstLoad = true;
	private Timer timer;
	private boolean hasLoaded;

	public AwardsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		taskList = new ObservableList2<AwardInfo>();
		// Reads the static PrivetixApplication.mTimeBuckets once, at creation. A later reassignment of
		// that field is not seen by this fragment.
		awards = PrivetixApplication.mTimeBuckets;

		pageName = getResources().getString(R.string.frag_name_adwards);
	}

	/**
	 * Leaves only the layout with the retry button visible.
	 */
	private void showErrorView() {
		loadingLayout.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		openTimeScroll.setVisibility(View.GONE);
	}
	
	/**
	 * Acts only when loadState is 3: start true shows the loading layout with its animation, false
	 * stops the animation and shows the grid. In any other state the views stay as they are.
	 */
	protected void showLoadingState(boolean start) {
		switch (loadState) {
		case 3:
			if (start) {
				loadingLayout.setVisibility(View.VISIBLE);
				refreshView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				openTimeScroll.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				refreshView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				openTimeScroll.setVisibility(View.GONE);
			}
			ScreenUtil.setLoadingAnimation(loadingImage, start);
			break;
		}
	}
	
	ReboundScrollView openTimeScroll;
	LinearLayout timesLayout;
	/**
	 * The tips are rebuilt on every call, so the list always reflects the current contents of
	 * awards.
	 */
	void showOpenTimeTip() {
		addOpenTimeTips();
		Log.e(LOG_TAG, "showOpenTimeTip");
		openTimeScroll.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Earlier views of timesLayout are removed first. The tip text comes first, then a spacer,
	 * then one line per slot, in list order.
	 */
	private void addOpenTimeTips() {
		timesLayout.removeAllViews();
		TextView textView = new TextView(getActivity());
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setText("请在奖品开放时间兑换");
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		timesLayout.addView(textView);
		timesLayout.addView(createSpacer(15));
		for (int i = 0; i < awards.size(); i++) {
			TimeBucket slot = awards.get(i);
			TextView time = new TextView(getActivity());
			time.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			time.setGravity(Gravity.CENTER_HORIZONTAL);
			time.setText(slot.toString());
			time.setTextSize(15);
			time.setTextColor(0xffddab23);
			timesLayout.addView(time);
		}
	}
	
	/**
	 * The height is in raw pixels, so 15 gives 15 px whatever the screen density.
	 */
	View createSpacer(int height) {
		View view = new View(getActivity());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return view;
	}
	
	// Only the first time slot is checked.
	boolean isOpenTimeNow() {
		// An empty list yields true, as no opening time is set. Any exception while reading a
		// slot, including one from a null list, is swallowed and also yields true.
		try {
			for (TimeBucket slot : awards) {
				boolean isOpenTime = isWithinTimeRange(Long.valueOf(slot.start),
						Long.valueOf(slot.end));
				return isOpenTime;
			}
		} catch (Exception e) {
			
		}
		return true;
	}
	
	/**
	 * Only the hour and minute of each timestamp are compared, so the date is ignored, and both
	 * ends are exclusive. For example, a slot from 09:00 to 18:00 gives 540 and 1080; at 09:00 now
	 * is 540, which is not above 540, so the result is false; at 09:01 it is 541, which gives
	 * true.
	 */
	private boolean isWithinTimeRange(long startTime, long endTime) {
		boolean isOpenTime = true;
		Time time = new Time();
		time.setToNow();
		String startHour = TimeUtils.getStrTime(startTime, "HH");
		String startMinter = TimeUtils.getStrTime(startTime, "mm");
		String endHour = TimeUtils.getStrTime(endTime, "HH");
		String endMinter = TimeUtils.getStrTime(endTime, "mm");
		
		startHour = stripLeadingZero(startHour);
		startMinter = stripLeadingZero(startMinter);
		endHour = stripLeadingZero(endHour);
		endMinter = stripLeadingZero(endMinter);
		
		int totalMinStart = Integer.valueOf(startHour) * 60 + Integer.valueOf(startMinter);
		int totalMinEnd = Integer.valueOf(endHour) * 60 + Integer.valueOf(endMinter);
		// Time.setToNow fills hour (0–23) and minute in the device's local time zone.
		int totalMinNow = time.hour * 60 + time.minute;
		isOpenTime = totalMinNow > totalMinStart && totalMinNow < totalMinEnd;
		return isOpenTime;
	}
	
	/**
	 * Only a two-character string is changed: "07" becomes "7" and "00" becomes "0", while "10"
	 * and "7" are returned unchanged.
	 */
	private String stripLeadingZero(String src) {
		if(src.length() == 2 && src.startsWith("0")) {
			return src.substring(1);
		}
		return src;
	}
	
	/**
	 * Holds the same list object as the application field rather than a copy, so later changes to
	 * that list's contents are seen here.
	 */
	ArrayList<TimeBucket> awards;

	/**
	 * Must run before any show method, because each of them touches these views. openTimeScroll is
	 * looked up before timesLayout, and refreshView before gridView, because each child is found
	 * through its parent.
	 */
	protected void initViews(View rootView) {

		openTimeScroll = (ReboundScrollView) rootView.findViewById(R.id.open_time_tip);
		timesLayout = (LinearLayout) openTimeScroll.findViewById(R.id.ll_times);
		refreshView = (PullToRefreshStaggeredGridView) rootView
				.findViewById(R.id.ptr_staggereGridView_base);
		gridView = refreshView.getRefreshableView();

		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.network_loading);
		loadingImage = (ImageView) loadingLayout.findViewById(R.id.loading_image);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.network_load_error);

		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		gridView.setColumnCount(2);// 设置列数

		// The same dimension sets both the gap between items and the grid's left and right
		// padding.
		int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		gridView.setItemMargin(margin);
		gridView.setPadding(margin, 0, margin, 0);
		gridView.setSelector(getResources().getDrawable(android.R.color.transparent));

		refreshView.setFilterTouchEvents(true);
		refreshView.setOnRefreshListener(new CreditsRefreshListener(this));
		ImageButton btnScrollToTop = (ImageButton) rootView.findViewById(R.id.ibtn_scroll_to_top);
		gridView.setOnTouchListener(new GoToTopListener(activity, btnScrollToTop, gridView));
	}

	/**
	 * State 3 swaps the screen for the error view, 1 shows the grid with a refresh-failed toast,
	 * and 0 only shows a no-more-data toast; any other state does nothing.
	 */
	void showEmptyOrError() {
		if (loadState == 3) {
			showErrorView();
		} else if (loadState == 1) {
			showLoadingState(false);
			Toast.makeText(activity, getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT)
					.show();
		} else if (loadState == 0) {
			Toast.makeText(activity, R.string.no_more_data, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The response is handled asynchronously by AwardResponseHandler, which receives this fragment
	 * and so reads its loadState and views.
	 */
	protected void loadPage(int page, int pageSize) {
		HttpClient2.get(buildPageUrl(page, pageSize), null, new AwardResponseHandler(this));
	}

	/**
	 * The path encodes the app version name with an "a" in front, the application appid, the page
	 * and the row count, so page 2 with 30 rows ends in "page-2_rows-30.html".
	 */
	private String buildPageUrl(int page, int pageSize) {
		String deviceStr = "a" + DeviceUtil.getVersionName(getActivity());
		return "http://m.site.example/mobile/apps/jifen_action-getItems_appver-" + deviceStr
				+ "_appid-" + PrivetixApplication.appid + "_" + "page-" + page + "_rows-" + pageSize
				+ ".html";
	}

	/**
	 * Set in onCreateView before initViews and refreshList, which hand it to GoToTopListener and
	 * CreditsAdapter.
	 */
	CreditsTaskActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(LOG_TAG, "onCreateView");
		// The host must be a CreditsTaskActivity, otherwise this cast throws ClassCastException.
		activity = (CreditsTaskActivity) getSherlockActivity();
		Logger.log(LOG_TAG, "mCreditsTaskActivity == " + activity);
		rootView = inflater.inflate(R.layout.fragment_task, container, false);
		initViews(rootView);
		// Items kept from an earlier view are shown again without a new request.
		if (taskList.size() > 0) {
			refreshList();
		} else {
			loadState = 3;
			showLoadingState(true);
			loadPage(page, pageSize);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(LOG_TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log(LOG_TAG, "onPause");
	}

	@Override
	public void onClick(View v) {
		// Resetting loadState to 3 makes showLoadingState bring back the full-screen loading view
		// and the response treat this as an initial load.
		if (v == retryButton) {
			loadState = 3;
			showLoadingState(true);
			showLoadingState(true);
			loadPage(page, pageSize);
		}
	}
	
	/**
	 * When the first slot does not cover the current minute, the opening-time list replaces the
	 * grid. Otherwise the grid is shown, and an adapter is created only if the grid has none, so
	 * repeat calls reuse it.
	 */
	final void refreshList() {
		boolean isOpenTime = isOpenTimeNow();
		if(!isOpenTime) {
			showOpenTimeTip();
		} else {
			// This changes the views only when loadState is 3; otherwise the grid keeps its
			// current visibility.
			showLoadingState(false);
			CreditsAdapter adt = (CreditsAdapter) gridView.getAdapter();
			if (adt == null) {
				adapter = new CreditsAdapter(activity, taskList);
				adapter.setScrollListener(new PageScrollListener(this));
				gridView.setAdapter(adapter);
			}
		}
		
	}

	/**
	 * Pairs with restoreScrollState; the listener calls both around a load-more so the grid
	 * returns to its position.
	 */
	public void saveScrollState() {
		savedState = gridView.onSaveInstanceState();
	}

	public void restoreScrollState() {
		gridView.onRestoreInstanceState(savedState);
	}
}
