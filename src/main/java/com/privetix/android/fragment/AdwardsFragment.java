/*
 * Shows a two-column, pull-to-refresh grid of merchandise loaded from a remote JSON endpoint, and
 * switches between a loading spinner, a network error panel, the grid and a list of opening times.
 * onCreateView starts the first request with loadStatus 3, and a pull-down sets status 1 and goes
 * through mHandler, which calls getData with the next page number. Every getData outcome ends with
 * loadStatus 4 and a posted UPDATE_UI. Its setAdapter then shows the grid, or the opening-time tip
 * when the current time falls outside the first time bucket. The grid adapter is built once around
 * the shared mSource list.
 */
package com.privetix.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.privetix.android.Listener.GoToTopListner;
import com.privetix.android.R;
import com.privetix.android.activity.CreditsTaskActivity;
import com.privetix.android.adapter.StaggeredAdapterForAdwardsFragment;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.MerchandiseInfo;
import com.privetix.android.entity.TimeBucket;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.TimeUtils;
import com.privetix.android.view.ReboundScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdwardsFragment extends BaseSherlockFragment implements View.OnClickListener {
    private final static String TAG = "AdwardsFragment";

    private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
    protected StaggeredGridView mStaggeredGridView;
    ImageView loadingImage;
    private RelativeLayout rlLoading;
    private RelativeLayout rlLoadingError;
    private Button btnRetryToRefresh;

    private boolean isRefresh;

    private Timer timer;
    private View view;
    /**
     * Holds the grid's scroll state between the adapter's before and after notify callbacks, which
     * save and restore it only while loadStatus is 0.
     */
    private Parcelable gridViewState;
    protected String baseUrl;
    protected StaggeredAdapterForAdwardsFragment mStaggeredAdapter = null;
    public int loadStatus;// status:0 表示还有更多。1 表示刷新
                          // 2 表示加载更多。3 表示正在加载 4：刷新完毕
    int latestGotPage = 0;
    int page = 1;
    /**
     * Page size passed by onCreateView and the retry button; the handler path passes a literal 30
     * instead.
     */
    int rows = 30;
    /**
     * Total reported by the server. A response without "total" keeps the previous value, so a
     * missing total on the first load leaves 0 and ends that load as an error.
     */
    int curTotal = 0;
    /**
     * Created in onCreate rather than with the view, so its contents outlive a recreated view;
     * onCreateView checks its size to decide between reusing it and fetching.
     */
    ObservableList<MerchandiseInfo> mSource = null;
    CreditsTaskActivity mCreditsTaskActivity;
    ArrayList<TimeBucket> mTimeBuckets;
    ReboundScrollView mOpenTimeTip;
    LinearLayout llOpenTimes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);// 使Fragment生命周期中可以重写onCreateOptionsMenu
        mSource = new ObservableList<MerchandiseInfo>();
        mTimeBuckets = PrivetixApplication.mTimeBuckets;

        mPageName = getResources().getString(R.string.frag_name_adwards);
    }

    /**
     * Leaves the error panel as the only visible section; its retry button restarts loading
     * through onClick.
     */
    private void showNetWorkErrorHint() {
        rlLoading.setVisibility(View.GONE);
        mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
        rlLoadingError.setVisibility(View.VISIBLE);
        mOpenTimeTip.setVisibility(View.GONE);
    }

    /**
     * Acts only while loadStatus is 3, the initial or retry load; in any other status the call
     * leaves every view as it is.
     */
    protected void showLoading(boolean isShow) {
        switch (loadStatus) {
        case 3:
            if (isShow) {
                rlLoading.setVisibility(View.VISIBLE);
                mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
                rlLoadingError.setVisibility(View.GONE);
                mOpenTimeTip.setVisibility(View.GONE);
            } else {
                rlLoading.setVisibility(View.GONE);
                mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
                rlLoadingError.setVisibility(View.GONE);
                mOpenTimeTip.setVisibility(View.GONE);
            }
            CommonUtils.showLoadingImage(loadingImage, isShow);
            break;
        default:
            break;
        }
    }

    /**
     * Rebuilds the times list before showing it, so the tip always reflects the current
     * mTimeBuckets, then hides the other three sections.
     */
    void showOpenTimeTip() {
        initTimes();
        Log.e(TAG, "showOpenTimeTip");
        mOpenTimeTip.setVisibility(View.VISIBLE);
        rlLoading.setVisibility(View.GONE);
        mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
        rlLoadingError.setVisibility(View.GONE);
    }

    /**
     * Removes earlier children of llOpenTimes first, so every call leaves one heading, divider
     * and bucket list.
     */
    private void initTimes() {
        llOpenTimes.removeAllViews();
        TextView tvTip = new TextView(getActivity());
        tvTip.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvTip.setGravity(Gravity.CENTER_HORIZONTAL);
        tvTip.setText("请在奖品开放时间兑换");
        tvTip.setTextSize(18);
        tvTip.setTextColor(Color.BLACK);
        llOpenTimes.addView(tvTip);
        // An empty 15-pixel view, giving a blank gap between the heading and the bucket lines.
        llOpenTimes.addView(getDividerView(15));
        for (int i = 0; i < mTimeBuckets.size(); i++) {
            TimeBucket mTimeBucket = mTimeBuckets.get(i);
            TextView tmp = new TextView(getActivity());
            tmp.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tmp.setGravity(Gravity.CENTER_HORIZONTAL);
            tmp.setText(mTimeBucket.toString());
            tmp.setTextSize(15);
            tmp.setTextColor(0xffddab23);

            llOpenTimes.addView(tmp);

        }
    }

    /**
     * Builds a blank full-width view whose height is in pixels, as LayoutParams take it.
     */
    View getDividerView(int height) {
        View view = new View(getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * An empty list gives true, as no opening time is set. So does any start or end that
     * Long.valueOf cannot parse, because the catch returns true.
     */
    boolean shouldShowAdwards() {
        try {
            // only the first time bucket is checked
            for (TimeBucket timeBucket : mTimeBuckets) {
                long start = Long.valueOf(timeBucket.start);
                long end = Long.valueOf(timeBucket.end);
                // Returning inside the loop ends it after the first bucket, so that bucket's
                // result decides the whole method.
                return isBetween(start, end);
            }
        } catch (Exception e) {
            return true;
        }
        return true;

    }

    /**
     * Reduces both timestamps to minutes since midnight via their hour and minute, then compares
     * them with the current time. Example: start 09:05 gives 545, end 21:30 gives 1290, and now
     * 12:00 gives 720, so the result is true. Both bounds are exclusive, so at exactly 09:05 it is
     * false. A window such as 22:00 to 02:00 gives s 1320 and e 120, and no n satisfies both
     * tests.
     */
    private boolean isBetween(long start, long end) {
        Time now = new Time();
        now.setToNow();
        String startHour = TimeUtils.getStrTime(start, "HH");
        String startMin = TimeUtils.getStrTime(start, "mm");
        String endHour = TimeUtils.getStrTime(end, "HH");
        String endMin = TimeUtils.getStrTime(end, "mm");
        startHour = deleteZero(startHour);
        startMin = deleteZero(startMin);
        endHour = deleteZero(endHour);
        endMin = deleteZero(endMin);
        int s = Integer.valueOf(startHour) * 60 + Integer.valueOf(startMin);
        int e = Integer.valueOf(endHour) * 60 + Integer.valueOf(endMin);
        int n = now.hour * 60 + now.minute;
        if (n > s && n < e) {
            return true;
        }

        return false;

    }

    /**
     * Drops one leading zero from a two-character string: "08" becomes "8" and "00" becomes "0",
     * while "10" or a one-character string comes back unchanged.
     */
    private String deleteZero(String mm) {
        if (mm.length() == 2 && mm.startsWith("0")) {
            return mm.substring(1);
        }
        return mm;
    }

    /**
     * Must run before any show method or getData callback, since they all dereference the views
     * found here; onCreateView calls it right after inflating.
     */
    protected void initView(View view) {
        mOpenTimeTip = (ReboundScrollView) view.findViewById(R.id.open_time_tip);
        llOpenTimes = (LinearLayout) mOpenTimeTip.findViewById(R.id.ll_times);

        mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) view
                .findViewById(R.id.ptr_staggereGridView_base);

        mStaggeredGridView = mPullToRefreshStaggeredGridView.getRefreshableView();

        rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
        loadingImage = (ImageView) rlLoading.findViewById(R.id.loading_image);

        rlLoadingError = (RelativeLayout) view.findViewById(R.id.network_load_error);
        btnRetryToRefresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
        btnRetryToRefresh.setOnClickListener(this);

        // The same margin serves as the gap between items and as left and right padding, so the
        // outer gutters match the inner ones.
        mStaggeredGridView.setColumnCount(2);
        int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
        mStaggeredGridView.setItemMargin(margin);
        mStaggeredGridView.setPadding(margin, 0, margin, 0);
        mStaggeredGridView.setSelector(getResources()
                .getDrawable(android.R.color.transparent));
        mPullToRefreshStaggeredGridView.setFilterTouchEvents(true);
        mPullToRefreshStaggeredGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                        // Status 1 makes a successful response clear mSource and show a refresh
                        // toast. The request goes through mHandler, which, after the reset below,
                        // asks for page 1 with 30 rows.
                        loadStatus = 1;
                        latestGotPage = 0;
                        mHandler.sendEmptyMessage(LOAD_ITEMS_DATA);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                        // Pull-up never fetches: it only shows the no-more-data toast, closes the
                        // refresh header and sets status 4.
                        Toast.makeText(mCreditsTaskActivity, R.string.no_more_data,
                                Toast.LENGTH_SHORT).show();
                        showLoading(false);
                        mPullToRefreshStaggeredGridView.onRefreshComplete();
                        loadStatus = 4;
                    }

                });
        ImageButton ibtnScrollToTop = (ImageButton) view.findViewById(R.id.ibtn_scroll_to_top);
        // Relies on mCreditsTaskActivity, which onCreateView assigns before calling initView.
        mStaggeredGridView.setOnTouchListener(new GoToTopListner(mCreditsTaskActivity,
                ibtnScrollToTop, mStaggeredGridView));
    }

    final int UPDATE_UI = 1;
    final int LOAD_ITEMS_DATA = 2;
    /**
     * Created at field initialisation, so it is bound to the Looper of the thread that constructs
     * the fragment. setAdapter and the handler-driven getData calls then run in that queue.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case UPDATE_UI:
                setAdapter();
                break;
            case LOAD_ITEMS_DATA:
                // Pre-increment: with latestGotPage reset to 0 by a pull-down, this requests page
                // 1.
                getData(++latestGotPage, 30);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Chooses the feedback by loadStatus: 3 shows the full error panel, 1 shows a refresh-failed
     * toast, 0 shows a no-more-data toast, and any other status shows nothing.
     */
    void showErrTip() {
        if (loadStatus == 3) {
            showNetWorkErrorHint();
        } else if (loadStatus == 1) {// 暂时提示刷新失败
            showLoading(false);
            Toast.makeText(mCreditsTaskActivity,
                    getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
        } else if (loadStatus == 0) {
            Toast.makeText(mCreditsTaskActivity,
                    R.string.no_more_data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * showErrTip must run before loadStatus becomes 4, because its choice of message reads the
     * status.
     */
    private void finishWithError() {
        showErrTip();
        mPullToRefreshStaggeredGridView.onRefreshComplete();
        loadStatus = 4;
        mHandler.sendEmptyMessage(UPDATE_UI);
    }

    /**
     * Issues an asynchronous GET and handles the reply in the callbacks below. Only replies with
     * code 0, a nonzero total and a "data" array change mSource.
     */
    protected void getData(int page, int rows) {
        String url = getBaseUrl(page, rows);
        AsyncNetClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                // A null body, a missing or nonzero code, a zero total or a missing "data" each
                // end in finishWithError. Unlike the JSON-error and network-failure paths, these
                // paths keep latestGotPage.
                if (content == null) {
                    finishWithError();
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(content);
                    if (obj.isNull("code")) {
                        finishWithError();
                        return;
                    }
                    int code = obj.optInt("code");
                    if (code != 0) {
                        finishWithError();
                        return;
                    }
                    if (!obj.isNull("total")) {
                        curTotal = obj.optInt("total");
                    }
                    if (curTotal == 0) {
                        finishWithError();
                        return;
                    }
                    if (obj.isNull("data")) {
                        finishWithError();
                        return;
                    }
                    JSONArray datas = obj.getJSONArray("data");
                    Log.i(TAG, "items == " + datas);
                    ArrayList<MerchandiseInfo> infos = new ArrayList<MerchandiseInfo>();
                    // Entries that are not JSON objects are skipped, so the list may be shorter
                    // than the array.
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject json = datas.optJSONObject(i);
                        if (json != null) {
                            MerchandiseInfo info = new MerchandiseInfo(json);
                            infos.add(info);
                        }
                    }
                    // When no entry could be used, mSource keeps its previous contents and only
                    // the error feedback is shown.
                    if (infos != null && infos.size() > 0) {
                        // Statuses 1 and 3 replace the list with this page; any other status
                        // appends it.
                        if (loadStatus == 1) {// 刷新
                            mSource.clear();
                            Toast.makeText(mCreditsTaskActivity,
                                    getResources().getString(R.string.refresh_success),
                                    Toast.LENGTH_SHORT).show();
                        } else if (loadStatus == 3) {
                            mSource.clear();
                        }
                        mSource.addAll(infos);
                    } else {
                        showErrTip();
                    }
                    mHandler.sendEmptyMessage(UPDATE_UI);
                    // Takes effect only if loadStatus is still 3, which holds here because it
                    // becomes 4 only further down.
                    showLoading(false);
                } catch (JSONException e) {
                    latestGotPage--;
                    e.printStackTrace();
                    showErrTip();
                    mHandler.sendEmptyMessage(UPDATE_UI);
                }
                // Reached after both a successful parse and a JSONException, so the refresh header
                // closes either way.
                mPullToRefreshStaggeredGridView.onRefreshComplete();
                loadStatus = 4;

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Undoing the pre-increment makes the next pull-down or handler request ask for
                // the same page again.
                latestGotPage--;
                error.printStackTrace();
                showErrTip();
                mPullToRefreshStaggeredGridView.onRefreshComplete();
                loadStatus = 4;
                mHandler.sendEmptyMessage(UPDATE_UI);
            }
        });
    }

    /**
     * Puts the app version with an "a" prefix, the application's appid, the page and the row count
     * into the request path.
     */
    private String getBaseUrl(int page, int rows) {
        String appver = "a" + DeviceManager.getVersionName(getActivity());
        String url = "http://m.videosite.example/mobile/apps/jifen_action-getItems_appver-"
                + appver + "_appid-" + PrivetixApplication.appid + "_page-"
                + page + "_rows-" + rows + ".html";
        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
        // The cast requires the host activity to be a CreditsTaskActivity; any other host throws
        // ClassCastException here.
        mCreditsTaskActivity = (CreditsTaskActivity) getSherlockActivity();
        Logger.i(TAG, "mCreditsTaskActivity == " + mCreditsTaskActivity);
        view = inflater.inflate(R.layout.fragment_task, container, false);
        initView(view);
        // A recreated view with data already in mSource gets a fresh adapter without a new
        // request, since the new grid has no adapter yet.
        if (mSource.size() > 0) {
            setAdapter();
        } else {
            loadStatus = 3;
            showLoading(true);
            // On the first load latestGotPage is still 0, so the pre-increment requests page 1,
            // as a pull-down refresh does.
            getData(++latestGotPage, rows);
        }
        return view;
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
    public void onClick(View v) {
        // Retry restarts from page 1 with status 3, so a successful reply replaces mSource rather
        // than appending.
        if (v == btnRetryToRefresh) {
            loadStatus = 3;
            showLoading(true);
            showLoading(true);
            latestGotPage = 0;
            getData(++latestGotPage, rows);
        }
    }

    boolean test = true;

    private void setAdapter() {
        // Outside the first bucket's window, the tip is shown and the grid adapter is not
        // touched.
        if (!shouldShowAdwards()) {
            showOpenTimeTip();
            return;
        }
        showLoading(false);
        // The adapter is built only when the grid has none; later calls leave the existing one in
        // place.
        StaggeredAdapterForAdwardsFragment adapter = (StaggeredAdapterForAdwardsFragment) mStaggeredGridView
                .getAdapter();
        if (adapter == null) {
            mStaggeredAdapter = new StaggeredAdapterForAdwardsFragment(mCreditsTaskActivity, mSource);
            mStaggeredAdapter.setOnNotifyDataSetChangedListener(new StaggeredAdapterForAdwardsFragment.INotifyDataSetChangedListener() {
                @Override
                public void beforeNotifyDataSetChanged() {
                    // The scroll position is saved only in status 0, so notifications in other
                    // statuses leave the grid wherever the data change puts it.
                    if (loadStatus == 0) {
                        onSaveStaggeredGridViewState();
                    }
                }

                @Override
                public void afterNotifyDataSetChanged() {
                    if (loadStatus == 0) {
                        onRestoreStaggeredGridViewState();
                    }
                }
            });
            mStaggeredGridView.setAdapter(mStaggeredAdapter);
        }
    }

    /**
     * Must be paired with onRestoreStaggeredGridViewState, which reads the state saved here.
     */
    public void onSaveStaggeredGridViewState() {
        gridViewState = mStaggeredGridView.onSaveInstanceState();
    }

    /**
     * Passes back the last saved state, which is null if nothing has been saved yet.
     */
    public void onRestoreStaggeredGridViewState() {
        mStaggeredGridView.onRestoreInstanceState(gridViewState);
    }
}
