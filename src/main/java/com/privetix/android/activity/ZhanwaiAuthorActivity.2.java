/*
 * Shows one author's videos in a pull-to-refresh staggered grid and switches between a loading
 * view, the grid and an error view. onCreate reads bid, title and uservideo from the intent extras
 * and rewrites the URL to page 1 for the installed app version. It then wires an HttpHelper loader
 * and a StaggeredGridAdapter over the videos list, and starts the first load. Results return
 * through loadCallback, which reaches the private parseVideos and setLoadingState through the
 * static access methods. The action bar buttons and the retry button all land in onClick.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter2.StaggeredGridAdapter;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.listener.GoToTopListener;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.ads.AdController;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站外用户活动页面
 */
public class ZhanwaiAuthorActivity extends BaseSherlockActivity2 implements OnClickListener {

    private static final String TAG = "ZhanwaiAuthorActivity";

    private Button retryButton;

    private ImageButton backButton;
    private ImageButton refreshButton;
    private ImageButton searchButton;

    private String bid; //作者ID
    private String title; //作者标题

    /**
     * Banner container, filled by AdController at the end of onCreate.
     */
    LinearLayout adLayout;

    PullToRefreshStaggeredGridView refreshView;
    /**
     * Taken from refreshView in initViews, so refreshView must be looked up first.
     */
    private StaggeredGridView gridView;

    private RelativeLayout loadingLayout;

    ImageView loadingImage;

    private RelativeLayout errorLayout;
    /**
     * setLoadingState changes views only in state 3, and the refresh button acts only in state 4.
     */
    int state;
    private int pageIndex = 1;

    ObservableList2<VideoInfo> videos;
    private ObservableList2<FocusInfo> focusList;

    private StaggeredGridAdapter adapter;

    /**
     * Bound once to the page-1 URL; the first load, retry and refresh all call load on this same
     * instance.
     */
    HttpHelper videoLoader;

    String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before anything touches gridView, because it assigns the view fields
        // from this inflated root.
        View rootView = View.inflate(this, R.layout.fragment_base_authoractivity, null);
        initViews(rootView);
        addToContainer(rootView);
        ImageButton ibtnScrollToTop = (ImageButton) findViewById(R.id.ibtn_scroll_to_top);

        // 构建滑至顶部拦截类GoToTopListener的对象，并将gridView传递进去
        gridView.setOnTouchListener(new GoToTopListener(this, ibtnScrollToTop, gridView));

        // 获取上个界面发送过来的进入本界面需要传递的参数
        Bundle data = getIntent().getExtras();
        // The intent must carry extras, and uservideo must contain "appver"; otherwise this read
        // or the substring below throws.
        bid = data.getString("bid");
        title = data.getString("title");
        videoUrl = data.getString("uservideo");

        umengPageDisabled = false;
        pageName = title;
        initActionBar5();
        Logger.debug(TAG, "uservideo == " + videoUrl);

        // Everything from the last "appver" onward is replaced. For example, with getAppVersion
        // returning 2.1, "author_appver-a1.0_page-3.html" becomes
        // "author_appver-a2.1_page-1.html".
        videoUrl = videoUrl.substring(0, videoUrl.lastIndexOf("appver"));
        videoUrl += "appver-a" + DeviceUtil.getAppVersion(this) + "_page-1.html";

        Logger.debug("spy", "uservideo == " + videoUrl);

        videoLoader = new HttpHelper(videoUrl);
        videos = new ObservableList2<VideoInfo>();
        // The callback is attached before load is called, so the first response has somewhere to
        // go.
        videoLoader.setLoadCallback(loadCallback);
        adapter = new StaggeredGridAdapter(this, videos, focusList, videoLoader);
        gridView.setAdapter(adapter);
        adapter.setLastItemListener(new LastItemHandler(this));
        adapter.setDataChangeListener(new DataChangeHandler(this));
        adapter.setAuthorBoundListener(new AuthorBoundHandler(this));
        // State 3 with show true puts up the loading view and hides the grid and the error view
        // until the callback answers.
        state = 3;
        setLoadingState(true);
        videoLoader.load();

        adLayout = (LinearLayout)findViewById(R.id.AdLinearLayout);
        AdController.getInstance().showAwapsBanner(this,adLayout,false);

    }

    /**
     * onClick matches buttons by reference against the fields set here and in initViews, so both
     * must run before any click.
     */
    private void initActionBar5() {
        LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.actionbar_customview_channel,
                null);
        backButton = (ImageButton) view.findViewById(R.id.ibtn_back);

        refreshButton = (ImageButton) view.findViewById(R.id.ibtn_refresh);

        refreshButton.setBackgroundResource(R.drawable.actionbar_refresh_btn);
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        TextView channelNameText = (TextView) view.findViewById(R.id.tv_title);
        channelNameText.setText(title);

        searchButton = (ImageButton) view.findViewById(R.id.ibtn_search);

        searchButton.setOnClickListener(this);

        ActionBar actionBar = getSupportActionBar();
        // With DISPLAY_SHOW_CUSTOM as the only option, the default title and home display are
        // replaced by the custom view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(view);
    }

    /**
     * Shows only the error layout and leaves state unchanged.
     */
    final void showErrorView() {
        loadingLayout.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only state 3 has a case. show true displays the loading view, false displays the grid, and
     * the error view is hidden either way. In any other state every view is left as it is.
     */
    private void setLoadingState(boolean show) {
        switch (state) {
            case 3:
                if (show) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    refreshView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    refreshView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
                // The loading animation follows show, so it stops when the grid is revealed.
                ScreenUtil.setLoadingAnimation(loadingImage, show);
                break;

        }
    }

    private void initViews(View rootView) {
        refreshView = (PullToRefreshStaggeredGridView) rootView.findViewById(R.id.ptr_staggereGridView_base);
        gridView = refreshView.getRefreshableView();
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.network_loading);
        loadingImage = (ImageView) loadingLayout.findViewById(R.id.loading_image);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.network_load_error);

        retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);

        // One dimension serves as both the gap between items and the side padding, so edge items
        // get the same spacing as inner ones.
        int margin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
        gridView.setItemMargin(margin); // set the GridView margin
        gridView.setPadding(margin, 0, margin, 0); // have the margin on the sides as well
        gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
        refreshView.setOnRefreshListener(new RefreshHandler(this));
    }

    /**
     * This and the next three lifecycle overrides only call through to the superclass and log.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == retryButton) {
            // Retry returns to state 3, shows the loading view and reloads the same page-1 URL.
            state = 3;
            setLoadingState(true);
            videoLoader.load();
        } else if (v == refreshButton) {

            // Refresh is ignored unless the state is 4 and the adapter already holds items.
            if (state == 4) {
                if (adapter.getCount() != 0) {
                    // 定位到网络状态加载状态,显示加载动画
                    state = 1;
                    setLoadingState(true);
                    videoLoader.load();
                }
            }

        } else if (v == searchButton) {
            startActivity(new Intent(this, SearchKeyWordActivity.class));
        }
    }

    /**
     * Created during construction, before onCreate runs, so it exists when onCreate passes it to
     * the loader.
     */
    protected HttpHelper.LoadCallback loadCallback = new VideoLoadHandler(this);

    /**
     * Returns one VideoInfo per element, in array order. A null or empty array, or a JSONException
     * while reading, gives null rather than an empty list, so callers must check for null. An
     * element that is not a JSONObject throws an uncaught ClassCastException.
     */
    private ArrayList<VideoInfo> parseVideos(JSONArray array) {
        try {
            if (array != null && array.length() > 0) {
                ArrayList<VideoInfo> list = new ArrayList<VideoInfo>(
                        array.length());
                for (int i = 0; i < array.length(); i++) {
                    list.add(new VideoInfo((JSONObject) array.get(i)));
                }
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 供同包的回调类访问私有方法
    static ArrayList access$2600(ZhanwaiAuthorActivity activity, JSONArray array) {
        return activity.parseVideos(array);
    }

    static void access$2700(ZhanwaiAuthorActivity activity, boolean show) {
        activity.setLoadingState(show);
    }

    /**
     * Grid scroll state, saved by createExitPopup and put back by initExitDialog2; it is null
     * until the first save.
     */
    private Parcelable gridState;

    /**
     * Only saves the grid's instance state into gridState; it builds no view.
     */
    public void createExitPopup() {
        gridState = gridView.onSaveInstanceState();
    }

    public void initExitDialog2() {
        // Reapplies whatever createExitPopup saved last.
        gridView.onRestoreInstanceState(gridState);
    }

}
