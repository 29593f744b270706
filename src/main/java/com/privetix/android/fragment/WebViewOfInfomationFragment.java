/*
 * Shows a paged, single-column staggered list of StarInfo items loaded through a PageFetcher, with
 * pull-down refresh, pull-up paging, a retry button and a loading/error overlay. loadStatus
 * records which action started the current request, and the fetcher's response handler reads it to
 * decide whether to replace or append items, which toast to show and which of the loading, list
 * and error layouts to show, then sets it to 4. While the fragment is hidden, a one-hour Timer
 * sets isRefresh, and the next time it becomes visible after a finished request, page one is
 * reloaded. Adapter callbacks keep the grid's scroll state across data changes, but only while
 * paging.
 */
package com.privetix.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privetix.android.Listener.GoToTopListner;
import com.privetix.android.R;
import com.privetix.android.adapter.StaggeredAdapterForStarFragment;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.http.PageFetcher;
import com.privetix.android.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewOfInfomationFragment extends BaseSherlockFragment implements View.OnClickListener {

    private static final String TAG = "WebViewOfInfomationFragment";

    private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;

    protected StaggeredAdapterForStarFragment mStaggeredAdapter = null;

    protected StaggeredGridView mStaggeredGridView;

    /**
     * The adapter is given this same object in setAdapter, and responses clear and append to it in
     * place, so the adapter always sees the current items.
     */
    protected ObservableList<StarInfo> mStarList;

    /**
     * Filled from the "focus" array of a response whose "video" array is non-empty; while it holds
     * any items, later responses leave it unchanged.
     */
    private ArrayList<FocusInfo> mFocusInfoList;

    /**
     * Created in onCreate with mFetcherResponseHandler as its only observer; fetch() asks for page
     * one and more() for the next page.
     */
    protected PageFetcher mFetcher;

    private RelativeLayout rlLoading;

    private RelativeLayout rlLoadingError;

    private Button btnRetryToRefresh;

    //设置请求标志位，因为是否能刷新需要两个条件，用户可见时时间到
    private boolean isRefresh;

    //实现定时刷新所需要的定时器
    private Timer timer;

    private View view;


    /**
     * Grid state captured just before a data change and restored just after it, while paging.
     */
    private Parcelable gridViewState;

    protected String baseUrl;

/**
     * 页面加载各种动作的状态
     * 1表示下拉刷新或定时刷新，重新获取第一页数据
     * 3表示点击重试时，提示正在加载中..........
     * 4表示加载结束(成功或失败)之后恢复的状态
     * 0表示上拉加载下一页数据
     */
    public int loadStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        baseUrl = "test";
        mStarList = new ObservableList<StarInfo>();
        mFetcher = new PageFetcher(baseUrl);
        // The handler is registered before onCreateView creates the views it later updates.
        mFetcher.registerObserver(mFetcherResponseHandler);
        mPageName = "WebViewOfInfomationFragment";
    }

    /**
     * 当网络出现错误的时候，显示此页面
     */
    private void showNetWorkErrorHint() {
        // Hides both the loading layout and the list so that only the error layout with its retry
        // button is visible.
        rlLoading.setVisibility(View.GONE);
        mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
        rlLoadingError.setVisibility(View.VISIBLE);
    }

    /**
     * loadStatus 的值为3时显示或隐藏 正在加载中......的布局
     */
    protected void showLoading(boolean isShowLoading) {
        // Acts only when loadStatus is 3 (retry). For any other status the call does nothing, so a
        // pull-down refresh keeps the list visible and shows only the pull-to-refresh header.
        switch (loadStatus) {
            case 3:
                if (isShowLoading) {
                    rlLoading.setVisibility(View.VISIBLE);
                    mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
                    rlLoadingError.setVisibility(View.GONE);
                } else {
                    rlLoading.setVisibility(View.GONE);
                    mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
                    rlLoadingError.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }


    protected void initView(View mView) {



            mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) mView.findViewById(R.id.ptr_staggereGridView_base);

            mStaggeredGridView = (StaggeredGridView) (mPullToRefreshStaggeredGridView.getRefreshableView());

            rlLoading = (RelativeLayout) mView.findViewById(R.id.network_loading);
            rlLoadingError = (RelativeLayout) mView.findViewById(R.id.network_load_error);
            btnRetryToRefresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
            btnRetryToRefresh.setOnClickListener(this);

            // One column, so the staggered grid shows a simple vertical list.
            mStaggeredGridView.setColumnCount(1);

            // The same pixel size is used for the gap between items and for the left and right
            // padding.
            final int gridViewItemMargin = (int) getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);

            mStaggeredGridView.setItemMargin(gridViewItemMargin); // set the GridView margin
            mStaggeredGridView.setPadding(gridViewItemMargin, 0, gridViewItemMargin, 0); // have the margin on the sides as well

            mStaggeredGridView.setSelector(getResources().getDrawable(android.R.color.transparent));

            mPullToRefreshStaggeredGridView.setFilterTouchEvents(true);

            mPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                    // The status is set before the request starts so that the response handler can
                    // read it. Because the status is 1, the showLoading(true) call below changes
                    // no layout.
                    loadStatus = 1;
                    mFetcher.fetch();
                    showLoading(true);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                    // Status 0 makes the adapter callbacks keep the scroll position. When the page
                    // comes back with items they are appended; when it comes back empty, a "no
                    // more data" toast is shown.
                    loadStatus = 0;
                    mFetcher.more();
                }
            });

            ImageButton ibtnScrollToTop = (ImageButton) mView.findViewById(R.id.ibtn_scroll_to_top);
            mStaggeredGridView.setOnTouchListener(new GoToTopListner(getActivity(), ibtnScrollToTop, mStaggeredGridView));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
            view = inflater.inflate(R.layout.fragment_base, container, false);

            // Must run before setAdapter, which reads mStaggeredGridView.
            initView(view);

            setAdapter();


        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG,"onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG,"onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling discards the pending task, so the flag is not set after the fragment is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Example: the fragment is hidden at time T, so the task is scheduled for T+1h. If it
        // becomes visible at T+30min, the timer is cancelled and nothing reloads. If it becomes
        // visible at T+2h after a finished request, it reloads page one.
        super.setUserVisibleHint(isVisibleToUser);

        //当对用户可见的时候，判断timer是否为空，如果不为空，就取消timer一小时后设置刷新标志的动作
        if(isVisibleToUser){
            Logger.i(TAG, "setUserVisibleHint visible");
            if (timer!=null){
                timer.cancel();
            }
            //满足刷新时间但还未刷新的情况下，处理刷新请求。
            if (isRefresh && loadStatus==4) {
                if(mStarList!=null){
                    loadStatus = 1;
                    showLoading(true);
                    mFetcher.fetch();
                }
                // The flag is cleared only on this path; a visible event while a request is
                // running leaves it set for a later visible event.
                isRefresh=false;
            }
        }else {
            //不可见的话，一小时后标记需要刷新
            Logger.i(TAG, "setUserVisibleHint invisible");
            if (timer != null) {
                timer.cancel();
            }
            // A cancelled Timer cannot schedule new tasks, so a new one is created each time.
            // Cancelling the old one first keeps at most one task pending.
            timer = new Timer();
            // 1 × 60 × 60 × 1000 = 3,600,000 ms, which is one hour.
            timer.schedule(new RefreshTimerTask(),1*60*60*1000);
        }
    }

    /**
     * 定时任务控制类，时间到后设置刷新标志位
     */
    private class RefreshTimerTask extends TimerTask{

        @Override
        public void run() {
            // Runs on the Timer's own thread and only sets the flag; the reload itself waits for
            // the next setUserVisibleHint(true).
            isRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnRetryToRefresh) {
            // Status 3 is the only status for which showLoading switches to the full-screen
            // loading layout.
            loadStatus = 3;
            showLoading(true);
            mFetcher.fetch();
        }
    }

    /**
     * Returns null, not an empty list, when the array is null or empty. It also returns null if a
     * JSONException leaves the loop, and then items already parsed are dropped.
     */
    private ArrayList<StarInfo> getDataFromJson(JSONArray jsonArray) {
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<StarInfo> viewList = new ArrayList<StarInfo>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                    StarInfo starInfo = new StarInfo(jsonObj);
                        viewList.add(starInfo);
                }
                return viewList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Same null rules as getDataFromJson, building FocusInfo items.
     */
    private ArrayList<FocusInfo> getFocusListFromJson(JSONArray jsonArray) {
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<FocusInfo> viewList = new ArrayList<FocusInfo>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                    FocusInfo focusInfo = new FocusInfo(jsonObj);
                    viewList.add(focusInfo);
                }
                return viewList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the adapter only once. Later calls, such as the one after each parsed response, find
     * the adapter already set and do nothing, because the list is changed in place.
     */
    private void setAdapter() {
        StaggeredAdapterForStarFragment adapter = (StaggeredAdapterForStarFragment) mStaggeredGridView.getAdapter();
        if (adapter == null) {
            mStaggeredAdapter = new StaggeredAdapterForStarFragment(getActivity(), mStarList, mFetcher);
            mStaggeredAdapter.setOnNotifyDataSetChangedListener(new StaggeredAdapterForStarFragment.INotifyDataSetChangedListener() {
                @Override
                public void beforeNotifyDataSetChanged() {
                    // Only paging keeps the scroll position across the change. Refresh and retry,
                    // which clear the list first, restore no saved state.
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
            mStaggeredAdapter.notifyDataSetChanged();
        }
    }


    protected PageFetcher.FetcherResponseHandler mFetcherResponseHandler = new PageFetcher.FetcherResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            Logger.i(TAG, content);
            // isAdded guards the later getActivity and getResources calls. An empty or null body
            // after a retry shows the error layout. After a refresh or paging it changes nothing
            // but the indicator.
            if (isAdded() && content != null && !"".equals(content)) {
                getDataFromFetchedContent(content);
            } else if (isAdded() && loadStatus == 3) {
                showNetWorkErrorHint();
            }

            mPullToRefreshStaggeredGridView.onRefreshComplete();
            loadStatus = 4;
        }

        @Override
        public void onFailure(Throwable error, String content) {
            Logger.i(TAG, "onFailure:" + error.getMessage());
            if (isAdded()) {
                // A retry failure shows the error layout. A refresh failure shows a toast. The
                // showLoading(false) call then changes layouts only for status 3, which the first
                // branch already handled.
                if (loadStatus == 3) {
                    showNetWorkErrorHint();
                } else {
                    if (loadStatus == 1) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
                    }
                    showLoading(false);
                }
            }
            mPullToRefreshStaggeredGridView.onRefreshComplete();
            loadStatus = 4;
        }
    };

    /**
     * A non-empty "video" array is required and "focus" is optional. Example with 10 videos:
     * status 1 clears the list, shows a success toast and adds 10; status 3 clears and adds 10,
     * and showLoading(false) reveals the list; status 0 appends 10.
     */
    protected void getDataFromFetchedContent(String fetchedContent) {
        try {
            JSONObject jsonObject = new JSONObject(fetchedContent);

            // isNull is true for a missing key and for a JSON null. A value that is not an array
            // makes getJSONArray throw, which is handled by the catch below.
            JSONArray jsonArray = jsonObject.isNull("video") ? null : jsonObject.getJSONArray("video");

            JSONArray focusJsonArray = jsonObject.isNull("focus")?null:jsonObject.getJSONArray("focus");
            if (jsonArray != null && jsonArray.length() > 0) {
                if (mFocusInfoList == null || mFocusInfoList.size() == 0) {
                    ArrayList<FocusInfo> focusInfoArrayList = getFocusListFromJson(focusJsonArray);
                    if (focusInfoArrayList != null && focusInfoArrayList.size() > 0) {
                        mFocusInfoList = new ArrayList<FocusInfo>();
                        mFocusInfoList.addAll(focusInfoArrayList);
                    }
                }

                ArrayList<StarInfo> viewInfoList = getDataFromJson(jsonArray);
                // If parsing yields null, the list is left unchanged, but setAdapter and
                // showLoading(false) still run.
                if (viewInfoList != null && viewInfoList.size() > 0) {
                    if (loadStatus == 1) {
                        mStarList.clear();
                        Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
                    } else if (loadStatus == 3) {
                        mStarList.clear();
                    }
                    mStarList.addAll(viewInfoList);
                }

                setAdapter();
                showLoading(false);
            } else {
                // The "video" array is missing or empty. For status 4 or any other value, no
                // message is shown.
                if (loadStatus == 3) {
                    showNetWorkErrorHint();
                } else if (loadStatus == 1) {
                    showLoading(false);
                    Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
                } else if (loadStatus == 0) {
                    Toast.makeText(getActivity(), getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is printed; after a retry the error layout is shown, otherwise the
            // layouts stay as they were.
            e.printStackTrace();
            if (loadStatus == 3) {
                showNetWorkErrorHint();
            }
        }
    }

    public void onSaveStaggeredGridViewState() {
        // Called only from the adapter's before-change callback while paging.
        gridViewState = mStaggeredGridView.onSaveInstanceState();
    }

    public void onRestoreStaggeredGridViewState() {
        mStaggeredGridView.onRestoreInstanceState(gridViewState);
    }
}
