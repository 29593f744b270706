/*
 * Shows a one-column, pull-to-refresh grid of LiveShowInfo items, loaded page by page through an
 * HttpHelper. onCreate builds the request url from the tab url and attaches loadCallback to the
 * helper. onCreateView inflates the views, then either reattaches the existing items or starts the
 * first load. Responses reach parseResponse, which fills the shared items list and switches
 * between the loading, list and error views. loadMode chooses how a response is handled, and a
 * one-hour timer set while the fragment is hidden can queue a refresh for when it is shown again.
 */
package com.privetix.android.fragment2;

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
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.listener.GoToTopListener;
import com.privetix.android.adapter2.ScrollEdgeHelper;
import com.privetix.android.base.TrackedFragment;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.LiveShowInfo;
import com.privetix.android.entity.TabInfo;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.net.HttpHelper;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveShowFragment extends TrackedFragment implements View.OnClickListener {

    private static final String TAG = "LiveShowFragment";
    /**
     * Read from the "tabInfo" argument; it supplies the base url and the page name.
     */
    TabInfo tabInfo;

    PullToRefreshStaggeredGridView pullToRefreshView;
    protected StaggeredGridView gridView;
    private RelativeLayout loadingLayout;
    ImageView loadingImage;
    private RelativeLayout errorLayout;
    private Button retryButton;

    /**
     * This same list is handed to the ScrollEdgeHelper adapter, so parseResponse changes what the
     * grid shows by mutating it in place.
     */
    protected ObservableList2<LiveShowInfo> items;
    protected HttpHelper httpHelper;
    protected ScrollEdgeHelper adapter = null;
    protected String url;
    /**
     * Created as a field initializer, before onCreate runs, and bound to this fragment.
     */
    protected HttpHelper.LoadCallback loadCallback = new AwardsRequestCallback(this);
    /**
     * Set from the Timer thread by HideTimerTask and read in setUserVisibleHint.
     */
    private boolean pendingRefresh;
    private Timer hideTimer;

    /**
     * 3 means a first or retry load (full-screen loading and error views), 1 a refresh (the list
     * is cleared and a toast shown), and 0 an append (a "no more data" toast when the response is
     * empty). The value 4 is only checked in setUserVisibleHint.
     */
    public int loadMode;

    private View rootView;
    /**
     * Kept only in memory. restoreScrollState called before saveScrollState passes null to the
     * grid.
     */
    private Parcelable scrollState;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle arg = getArguments();
        if (arg != null) {

            tabInfo = arg.getParcelable("tabInfo");
            // Cuts the tab url just before its last "appver" and appends the current version and
            // page 1. For example, ".../list_appver-a1.0_page-3.html" with version 2.1 becomes
            // ".../list_appver-a2.1_page-1.html". That "_page-" suffix is what HttpHelper rewrites
            // later. A url without "appver" gives index -1, and substring then throws.
            url = tabInfo.url.substring(0, tabInfo.url.lastIndexOf("appver"));
            url += "appver-a" + DeviceUtil.getVersionName(getActivity()) + "_page-1.html";

            // items is created only when arguments exist, yet onCreateView calls items.size(), so
            // this fragment needs its arguments.
            items = new ObservableList2<LiveShowInfo>();

            httpHelper = new HttpHelper(url);
            httpHelper.setCallback(loadCallback);
        }

        // Uses the tab name as pageName, or the class name when no tab was given.
        if (tabInfo !=null) {
            pageName = tabInfo.name;
        } else {
            pageName = "LiveShowFragment";
        }
    }

    /**
     * Hides both the spinner and the list so that only the retry layout stays visible.
     */
    final void showErrorView() {

        loadingLayout.setVisibility(View.GONE);
        pullToRefreshView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only mode 3 changes visibility. In every other mode this method leaves the views exactly as
     * they are.
     */
    protected void showLoading(boolean isLoading) {

        switch (loadMode) {
            case 3:

                if (isLoading) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    ScreenUtil.setLoadingAnimation(loadingImage, isLoading);
                    pullToRefreshView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    ScreenUtil.setLoadingAnimation(loadingImage, isLoading);
                    pullToRefreshView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must run before showLoading or showErrorView, because both use the views assigned here.
     */
    protected void initViews(View view) {

        // find views
        pullToRefreshView = view.findViewById(R.id.ptr_staggereGridView_base);
        gridView = pullToRefreshView.getRefreshableView();

        loadingLayout = view.findViewById(R.id.network_loading);
        loadingImage = loadingLayout.findViewById(R.id.loading_image);
        errorLayout = view.findViewById(R.id.network_load_error);
        retryButton = errorLayout.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);

        // One column, with the item margin used both as the spacing between items and as the left
        // and right padding.
        gridView.setColumnCount(1);
        int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
        gridView.setItemMargin(margin);
        gridView.setPadding(margin, 0, margin, 0);
        gridView.setSelector(getResources().getDrawable(android.R.color.transparent));

        pullToRefreshView.setFilterTouchEvents(true);
        // The pull gesture is handled by AwardsRefreshListener, which is given this fragment.
        pullToRefreshView.setOnRefreshListener(new AwardsRefreshListener(this));

        ImageButton goToTopButton = view.findViewById(R.id.ibtn_scroll_to_top);
        gridView.setOnTouchListener(new GoToTopListener(getActivity(), goToTopButton, gridView));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.log(TAG, "onCreateView");

        rootView = inflater.inflate(R.layout.fragment_base, container, false);

        initViews(rootView);

        // When the view is recreated while items survive, the old adapter is put on the new grid
        // instead of fetching again.
        if (items.size() > 0) {
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            loadMode = 3;
            showLoading(true);
            // The first load runs as mode 3, so failures show the error view.
            httpHelper.onStart();
        }

        // On a first load this creates the adapter over the still-empty list, so responses only
        // need to notify it. When an adapter was just attached above, the call does nothing.
        setupAdapter();

        return rootView;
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
        // Cancels the pending one-hour task so that it cannot fire after the fragment is
        // destroyed.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Logger.log(TAG, "setUserVisibleHint visible");

            // Every visibility change cancels the previous timer, so at most one countdown is
            // pending at a time.
            if (hideTimer != null) {
                hideTimer.cancel();
            }

            // A reload runs only after the hour has passed and while loadMode is 4, and it runs as
            // a refresh (mode 1). pendingRefresh is cleared even when items is null.
            if (pendingRefresh && loadMode == 4) {
                if (items != null) {
                    loadMode = 1;
                    showLoading(true);
                    httpHelper.onStart();
                }
                pendingRefresh = false;
            }
        } else {

            Logger.log(TAG, "setUserVisibleHint invisible");
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            hideTimer = new Timer();
            // 3600000 ms is one hour, counted from the moment the fragment became hidden.
            hideTimer.schedule(new HideTimerTask(), 3600000);
        }
    }

    @Override
    public void onClick(View v) {

        // Retry restarts at page 1 as a mode 3 load, so another failure shows the error view
        // again.
        if (v == retryButton) {
            loadMode = 3;
            showLoading(true);
            httpHelper.onStart();
        }
    }

    // Flags a pending refresh once the fragment has stayed hidden for an hour.
    private class HideTimerTask extends TimerTask {
        @Override
        public void run() {

            pendingRefresh = true;
        }
    }

    /**
     * Returns null rather than a partial list if any JSONException occurs while reading the array.
     */
    private ArrayList<LiveShowInfo> parseItems(JSONArray array) {

        ArrayList<LiveShowInfo> rs = null;

        try {
            rs = new ArrayList<LiveShowInfo>(array.length());
            for (int i = 0; i < array.length(); i++) {
                rs.add(new LiveShowInfo((JSONObject) array.get(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rs = null;
        }

        return rs;
    }

    private void setupAdapter() {

        // Creates the adapter only when the grid has none, so repeated calls from parseResponse
        // keep the same adapter and list.
        if ((ScrollEdgeHelper) gridView.getAdapter() == null) {

            adapter = new ScrollEdgeHelper(getActivity(), items, httpHelper);
            // Further pages are requested through AwardsLoadMoreListener, which receives this
            // fragment.
            adapter.setScrollListener(new AwardsLoadMoreListener(this));
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    protected void parseResponse(String origin) {

        try {
            JSONObject obj =new JSONObject(origin);
            Log.e("LiveShowInfo", "obj == " + obj);
            // A missing or JSON-null "zhibo" key is handled the same way as an empty array.
            JSONArray tmp = obj.isNull("zhibo") ? null : obj.getJSONArray("zhibo");

            if (tmp != null && tmp.length() > 0) {
                ArrayList<LiveShowInfo> rs = parseItems(tmp);

                if (rs != null && rs.size() > 0) {
                    // Modes 1 and 3 replace the list, while other modes append to it. For example,
                    // with 20 items, a refresh returning 10 leaves 10, but a mode 0 load returning
                    // 10 leaves 30.
                    if (loadMode == 1) {
                        items.clear();
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
                        }
                    } else if (loadMode == 3) {
                        items.clear();
                    }

                    items.addAll(rs);
                }

                // Runs even when parseItems gave null or nothing, so the loading view is still
                // hidden.
                setupAdapter();
                showLoading(false);
            } else if (isAdded()) {
                if (loadMode == 3) {
                    showErrorView();
                } else if (loadMode == 1) {
                    showLoading(false);
                    Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT)
                            .show();
                } else if (loadMode == 0) {
                    Toast.makeText(getActivity(), getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON shows the error view only for a first or retry load; in the other
            // modes the UI is left unchanged.
            if (loadMode == 3) {
                showErrorView();
            }
        }
    }

    /**
     * Valid only after onCreateView, because gridView is assigned there.
     */
    public void saveScrollState() {

        scrollState = gridView.onSaveInstanceState();
    }

    public void restoreScrollState() {

        gridView.onRestoreInstanceState(scrollState);
    }

}
