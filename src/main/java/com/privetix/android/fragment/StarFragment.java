/*
 * Shows a one-column staggered grid of StarInfo entries, fetched page by page from a URL built
 * from the tab arguments. MyPageFetcher delivers responses to mFetcherResponseHandler, which
 * parses the "user" array into mStarList. For a logged-in user, a second request then asks which
 * entries the user follows, and the list is shown only after that. The integer loadStatus is
 * shared by all paths: 3 for the first load or a retry, 1 for pull-down refresh, 0 for pull-up
 * paging and 4 once a request has finished. The handlers branch on it to decide whether to clear
 * the list, which hint to show and when refreshing stops. A timer started when the page is hidden
 * marks it stale after an hour, so it reloads the next time it becomes visible.
 */
package com.privetix.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privetix.android.Listener.GoToTopListner;
import com.privetix.android.R;
import com.privetix.android.adapter.StaggeredAdapterForStarFragment;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.entity.TabInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.http.MyPageFetcher;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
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

/**
 * Handles the retry button itself through onClick. The list, fetcher and adapter are kept as
 * fields, so they survive the view being rebuilt.
 */
public class StarFragment extends BaseSherlockFragment implements View.OnClickListener {

    private static final String TAG = "StarFragment";
    private RelativeLayout rlLoading,rlLoadingError;
    private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
    private Button btnRetryToRefresh;
    protected StaggeredGridView mStaggeredGridView;
    protected StaggeredAdapterForStarFragment mStaggeredAdapter = null;
    protected ObservableList<StarInfo> mStarList;
    protected MyPageFetcher mFetcher;
    /**
     * Must be set before calling mFetcher.fetch() or more(), because the response handlers read it
     * to decide what to do with the result.
     */
    public int loadStatus;
    TabInfo mTabInfo;
    protected String baseUrl;
    ImageView loadingImage;
    private View view;

    /**
     * 是否需要刷新本界面，若超过一个小时就需要刷新
     */
    private boolean isRefresh ;
    private Timer timer;
    /**
     * Holds the grid's state between the adapter's before- and after-notify hooks while paging.
     */
    private Parcelable gridViewState;	//GridView的状态保存

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = this.getArguments();
        // The list and fetcher are created only here, so the fragment needs a "tabInfo" argument
        // before its view is created.
        if (args != null) {
            mTabInfo = (TabInfo) args.getParcelable("tabInfo");
            // Keeps everything before the last "appver" and replaces the tail with the current
            // version and page 1; e.g. ".../star_appver-a1.0_page-3.html" with version name "2.0"
            // becomes ".../star_appver-a2.0_page-1.html". The URL must contain "appver", since
            // lastIndexOf returns -1 otherwise and substring throws.
            baseUrl = mTabInfo.url.substring(0, mTabInfo.url.lastIndexOf("appver"));
            baseUrl = baseUrl + "appver-a" + DeviceManager.getVersionName(getActivity()) + "_page-1.html";
            mStarList = new ObservableList<StarInfo>();
            mFetcher = new MyPageFetcher(baseUrl);
            // Every fetch() and more() response goes to mFetcherResponseHandler.
            mFetcher.registerObserver(mFetcherResponseHandler);
        }
        if (mTabInfo == null) {
            mPageName = getResources().getString(R.string.frag_name_star);
        } else {
            mPageName = mTabInfo.name;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOGIN_ACTION");
        // Paired with the unregisterReceiver call in onDestroy, which must use the same activity.
        getActivity().registerReceiver(mReceiver, filter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
        // Stops a pending staleness timer so it does not fire after the fragment is gone.
        if(timer != null){
            timer.cancel();
        }
    }

    /**
     * 当登录状态发生改变，重新设置当前界面我关注的用户
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("LOGIN_ACTION".equals(action)) {
                Log.i(TAG, "mReceive--->onReceive action == " + action);
                // Only redraws the items; the follow flags in mStarList are updated by
                // checkMyIdols, not here.
                mStaggeredAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * 网络连接错误时显示提示
     */
    private void showNetWorkErrorHint() {
        rlLoading.setVisibility(View.GONE);
        mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
        rlLoadingError.setVisibility(View.VISIBLE);
    }

    /**
     * 首次加载网络数据时显示
     *
     * @param loading
     */
    protected void showLoading(boolean loading) {
        // Only the first-load state 3 toggles the full-screen loading panel; calls in any other
        // state do nothing.
        switch (loadStatus) {
            case 3:
                if (loading) {
                    rlLoading.setVisibility(View.VISIBLE);
                    CommonUtils.showLoadingImage(loadingImage, loading);
                    mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
                    rlLoadingError.setVisibility(View.GONE);
                } else {
                    rlLoading.setVisibility(View.GONE);
                    CommonUtils.showLoadingImage(loadingImage, loading);
                    mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
                    rlLoadingError.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 实例化组件
     *
     * @param layout
     */
    protected void initView(View layout) {

        mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) layout.findViewById(R.id.ptr_staggereGridView_base);
        // The pull-to-refresh wrapper owns the actual grid, so the layout settings below go to the
        // inner view.
        mStaggeredGridView = mPullToRefreshStaggeredGridView.getRefreshableView();

        rlLoading = (RelativeLayout) layout.findViewById(R.id.network_loading);
        loadingImage = (ImageView) rlLoading.findViewById(R.id.loading_image);
        rlLoadingError = (RelativeLayout) layout.findViewById(R.id.network_load_error);
        btnRetryToRefresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
        btnRetryToRefresh.setOnClickListener(this);

        // 从布局中获取到gridview并设定相关属性
        mStaggeredGridView.setColumnCount(1);
        int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
        mStaggeredGridView.setItemMargin(margin);
        mStaggeredGridView.setPadding(margin, 0, margin, 0);
        mStaggeredGridView.setSelector(getResources().getDrawable(android.R.color.transparent));

        mPullToRefreshStaggeredGridView.setFilterTouchEvents(true);
        mPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // State 1 makes the response handler replace the list and show a success or
                // failure toast. showLoading(true) has no effect in this state.
                loadStatus = 1;
                mFetcher.fetch();
                showLoading(true);
                if (mStaggeredAdapter != null) {
                    mStaggeredAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // State 0 appends the next page, and makes the adapter hooks save and restore the
                // grid position around the update.
                loadStatus = 0;
                mFetcher.more();
            }
        });
        ImageButton btnGoToTop = (ImageButton) layout.findViewById(R.id.ibtn_scroll_to_top);
        mStaggeredGridView.setOnTouchListener(new GoToTopListner(getActivity(), btnGoToTop, mStaggeredGridView));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_base, container, false);
        initView(view);
        // A non-empty list means the view is being rebuilt after earlier loads, so the existing
        // adapter is reattached and nothing is fetched; setAdapter below then finds that adapter
        // and does nothing. An empty list starts the first load with the loading panel.
        if (mStarList.size() > 0) {
            mStaggeredGridView.setAdapter(mStaggeredAdapter);
            mStaggeredAdapter.notifyDataSetChanged();
        } else {
            loadStatus = 3;
            showLoading(true);
            mFetcher.fetch();
        }
        setAdapter();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        // Re-checks which entries the logged-in user follows, but only when no request is running
        // (state 4).
        if (PrivetixApplication.isLogined()) {
            if (loadStatus == 4) {
                checkMyIdols();
            }
        } else if(mStaggeredAdapter!=null){
        	mStaggeredAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.i(TAG, "setUserVisibleHint visible");
            /**
             * 超过1个小时不获取数据
             */
            if(timer != null){
                timer.cancel();
            }

            // Reloads only if the hour has passed and no request is in progress. A hidden page
            // waits until it is shown again.
            if(isRefresh && loadStatus == 4){
                if (mStarList != null) {
                    loadStatus = 1;
                    showLoading(true);
                    mFetcher.fetch();
                }
                isRefresh = false;
            }

        } else {
            Logger.i(TAG, "setUserVisibleHint invisible");
            if(timer != null){
                timer.cancel();
            }
            // A new Timer each time the page is hidden; 60*60*1000 = 3,600,000 ms, one hour, after
            // which RefreshTimerTask marks the page stale.
            timer=new Timer();
            timer.schedule(new RefreshTimerTask(), 60*60*1000l);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnRetryToRefresh) {
            // Retry uses the first-load state, so a second failure shows the error panel again.
            loadStatus = 3;
            showLoading(true);
            mFetcher.fetch();
        }
    }

    private class RefreshTimerTask extends TimerTask{

        public void run() {
            isRefresh = true;
        }

    }

    /**
     * 解析网络返回的json字符串
     *
     * @param jsonContent
     * @return
     */
    private ArrayList<StarInfo> getDataFromJson(JSONArray jsonContent) {
        try {
            // Returns null for a missing or empty array and on any JSONException, so callers must
            // check for null. An exception part way through drops every entry parsed so far.
            if (jsonContent == null || jsonContent.length() <= 0) {
                return null;
            }
            ArrayList<StarInfo> starInfos = new ArrayList<StarInfo>(jsonContent.length());
            for (int i = 0; i < jsonContent.length(); i++) {
                StarInfo starInfo = new StarInfo((JSONObject) jsonContent.get(i));
                starInfos.add(starInfo);
            }

            return starInfos;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 设置adapter
     */
    private void setAdapter(){
        // Creates and wires the adapter only when the grid has none; otherwise this method does
        // nothing.
        StaggeredAdapterForStarFragment currentAdapter = (StaggeredAdapterForStarFragment) mStaggeredGridView.getAdapter();
        if (currentAdapter == null) {
            mStaggeredAdapter = new StaggeredAdapterForStarFragment(getActivity(), mStarList, mFetcher);
            mStaggeredAdapter.setOnNotifyDataSetChangedListener(new StaggeredAdapterForStarFragment.INotifyDataSetChangedListener() {				
				@Override
				public void beforeNotifyDataSetChanged() {
					// Saving and restoring only while paging (state 0) keeps the scroll position
					// when a page is appended.
					if(loadStatus == 0) {
						onSaveStaggeredGridViewState();
					}
				}
				@Override
				public void afterNotifyDataSetChanged() {
					if(loadStatus == 0) {
						onRestoreStaggeredGridViewState();
					}
				}
			});
            mStaggeredGridView.setAdapter(mStaggeredAdapter);
            mStaggeredAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 获取数据的回调
     */
    protected MyPageFetcher.FetcherResponseHandler mFetcherResponseHandler = new MyPageFetcher.FetcherResponseHandler() {

        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers, String content) {
            Logger.i(TAG, content);
            // When logged in, the parse path finishes the request itself, through checkMyIdols or
            // its empty-result branch. Empty content for a logged-in user ends the request here.
            if(content != null && !"".equals(content)){
                getDataFromFetchedContent(content);
            } else if (PrivetixApplication.isLogined()) {
                mPullToRefreshStaggeredGridView.onRefreshComplete();
                loadStatus = 4;
            }

			// The not-logged-in parse paths never call onRefreshComplete, so for such users the
			// refresh ends here, after any parsing.
			if (!PrivetixApplication.isLogined()) {
				mPullToRefreshStaggeredGridView.onRefreshComplete();
				loadStatus = 4;
			}

        }

        @Override
        public void onFailure(Throwable error, String content) {
            Logger.i(TAG, "onFailure:" + error.getMessage());
            // Views and resources are touched only while attached: the error panel on first load,
            // a toast on refresh, and just hiding the loader when paging. Refresh completion and
            // state 4 apply even when detached.
            if (isAdded()) {
                if (loadStatus == 3) {
                    showNetWorkErrorHint();
                } else if (loadStatus == 1) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
                    showLoading(false);
                } else {
                    showLoading(false);
                }
            }
            mPullToRefreshStaggeredGridView.onRefreshComplete();
            loadStatus = 4;
        }
    };

    /**
     * 解析从网络中获取到的数据
     */
    protected void getDataFromFetchedContent(String content) {
        try {
            JSONObject json = new JSONObject(content);
            JSONArray jsonArray = null;
            // A missing or null "user" key is treated like an empty page.
            if (!json.isNull("user")) {
                jsonArray = json.getJSONArray("user");
            }
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<StarInfo> items = getDataFromJson(jsonArray);

                if (items != null && items.size() > 0) {
                    // Refresh and first load replace the list, and paging appends to it. The clear
                    // happens only when parsed items exist, so a refresh that returns nothing
                    // keeps the old list.
                    if (loadStatus == 1) {
                        mStarList.clear();
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
                        }
                    }else if(loadStatus == 3){
                        mStarList.clear();
                    }
                    mStarList.addAll(items);
                }
                // For logged-in users the list is shown only after checkMyIdols, which also ends
                // the refresh and sets state 4.
                if (PrivetixApplication.isLogined()) {
                	checkMyIdols();
                } else {
                	setAdapter();
                	showLoading(false);
                }
            } else {
                // An empty page counts as an error on first load, a failed refresh on pull-down,
                // and the end of the data when paging.
                if (loadStatus == 3) {
                    showNetWorkErrorHint();
                } else if (loadStatus == 1 && isAdded()) {
                    showLoading(false);
                    Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
                } else if (loadStatus == 0 && isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
                }
                if (PrivetixApplication.isLogined()) {
                    mPullToRefreshStaggeredGridView.onRefreshComplete();
                    loadStatus = 4;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparsable content shows the error panel only on first load; in other states the
            // current list stays.
            if (loadStatus == 3) {
                showNetWorkErrorHint();
            }
            if (PrivetixApplication.isLogined()) {
                mPullToRefreshStaggeredGridView.onRefreshComplete();
                loadStatus = 4;
            }
        }
    }

    // 检查我关注的用户
    private void checkMyIdols() {
        // Builds a comma list of every entry id with a trailing comma; e.g. ids a and b give
        // "a,b,".
        StringBuilder rbids = new StringBuilder();

        for (int i = 0; i < mStarList.size(); i++) {
            rbids.append(mStarList.get(i).getBid()).append(",");
        }
        String url = "http://stats.example/bus/notify/getNotify.php?bid=" + PrivetixApplication.loginUserInfo.bid + "&rbid="
                + rbids.toString() + "&nomsg=1";
        AsyncNetClient.get(url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);

				try {
					if (TextUtils.isEmpty(content)) {
						fail();
						return;
					}
					JSONObject jobj = new JSONObject(content);
					JSONObject data = jobj.optJSONObject("data");
					if (data == null) {
						fail();
						return;
					}
					JSONObject list = data.optJSONObject("isIdols");
					if (list == null) {
						fail();
						return;
					}
					for (int i = 0; i < mStarList.size(); i++) {
						// data.isIdols maps ids to values: "1" sets isMyIdol, any other value
						// clears it, and ids missing from the map keep their previous flag.
						if (!list.isNull(mStarList.get(i).getBid())) {
							mStarList.get(i).isMyIdol = "1".equals(list.optString(mStarList.get(i).getBid()));
						}
					}
					// Shows the list and ends the request the same way fail() does, then redraws
					// so the new flags appear.
					setAdapter();
					showLoading(false);
					mPullToRefreshStaggeredGridView.onRefreshComplete();
					loadStatus = 4;
					if(mStaggeredAdapter!=null){
						mStaggeredAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					fail();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				fail();

			}

			// Every error path of the follow check still shows the loaded list and ends the
			// request with state 4.
			void fail() {
				setAdapter();
				showLoading(false);
				mPullToRefreshStaggeredGridView.onRefreshComplete();
				loadStatus = 4;
                mPullToRefreshStaggeredGridView.onRefreshComplete();
                loadStatus = 4;
			}
		});

    }
    
    /**
     * 保存GridView状态
     */
    public void onSaveStaggeredGridViewState(){
    	// Called from the adapter's before-notify hook while paging;
    	// onRestoreStaggeredGridViewState puts the state back right after the update.
    	gridViewState = mStaggeredGridView.onSaveInstanceState();
    }
    
    /**
     * 恢复GridView状态
     */
    public void onRestoreStaggeredGridViewState(){
    	mStaggeredGridView.onRestoreInstanceState(gridViewState);
    }
}
