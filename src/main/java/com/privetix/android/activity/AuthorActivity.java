/*
 * Shows one author's videos, or the videos at a given URL, in a pull-to-refresh staggered grid. A
 * PageFetcher is built from the launching Intent and reports to mFetcherResponseHandler. The first
 * load, the retry button, the refresh button and a pull-down call fetch(), and a pull-up calls
 * more(). Each path sets loadStatus before it starts. The handler reads loadStatus to pick the
 * result: replace or append the list, which toast to show, and which of the loading, error and
 * grid views is visible. It then sets loadStatus to 4.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.Listener.GoToTopListner;
import com.privetix.android.R;
import com.privetix.android.adapter.StaggeredAdapter;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.PageFetcher;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.thirdParty.AdControler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorActivity extends BaseSherlockActivity implements
		View.OnClickListener {

	private final static String TAG = "AuthorActivity";

	private PageFetcher mFetcher;
	private StaggeredAdapter mStaggeredAdapter;
	private StaggeredGridView mStaggeredGridView;
	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	private ObservableList<VideoInfo> mVideoList;
	ImageView loadingImage;
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadingError;
	private String title;
	private int page = 1;

	/**
	 * Author id, appended as a "bid" query parameter when no uservideo URL is given.
	 */
	private String bid;
	// 加载状态：0加载更多，1下拉刷新，3首次加载，4加载完成
	private int loadStatus;
	private ImageButton ibtnBack;
	private ImageButton ibtnRefresh;
	private Button btnRetryToRefresh;
	/**
	 * Grid scroll state, saved just before an append notifies the adapter and restored just after,
	 * so a load-more keeps the user's position.
	 */
	private Parcelable gridViewState;
	private ImageButton ibtnSearch;
	private ObservableList<FocusInfo> mFocusInfoList;
	/**
	 * When non-empty, this is used as the full fetch URL in place of the author URL built from
	 * bid.
	 */
	String uservideo;
	LinearLayout llBannerAdLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated and its fields are bound in initView before any listener or
		// adapter uses them.
		View view = View.inflate(this, R.layout.fragment_base_authoractivity,
				null);
		initView(view);
		addContentView(view);
		// This is looked up on the activity, not on the inflated view, so it only works after
		// addContentView has attached the layout.
		ImageButton ibtnScrollToTop=(ImageButton) findViewById(R.id.ibtn_scroll_to_top);
		mStaggeredGridView.setOnTouchListener(new GoToTopListner(this, ibtnScrollToTop, mStaggeredGridView));

		Intent intent = getIntent();
		// The launching Intent must carry extras, or getExtras() returns null and this line
		// throws; uservideo may be absent.
		bid = intent.getExtras().getString("bid");
		title = intent.getExtras().getString("title");
		uservideo = intent.getExtras().getString("uservideo");
		hasFragment = false;
		mPageName = title;
		// Runs after title is read because it copies title into the action bar.
		initActionBar();
		if (TextUtils.isEmpty(uservideo)) {
			mFetcher = new PageFetcher(PrivetixApplication.AUTHOR_BASE_URL
					+ "&bid=" + bid);
		} else {
			Logger.v(TAG, "uservideo == " + uservideo);
			mFetcher = new PageFetcher(uservideo);
		}
		mVideoList = new ObservableList<VideoInfo>();
		// Registered before the first fetch() so the first response reaches the handler.
		mFetcher.registerObserver(mFetcherResponseHandler);
		mStaggeredAdapter = new StaggeredAdapter(this, mVideoList, mFocusInfoList, mFetcher);
		mStaggeredGridView.setAdapter(mStaggeredAdapter);
		mStaggeredAdapter
				.setOnNotifyDataSetChangedListener(new StaggeredAdapter.INotifyDataSetChangedListener() {

					@Override
					public void beforeNotifyDataSetChanged() {
						// Only a load-more (0) keeps the scroll position; a refresh or first load
						// replaces the list and starts from the top.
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
		mStaggeredAdapter
				.setOnAuthorLayoutVisiablityListener(new StaggeredAdapter.ISetAuthorLayoutVisiablityListener() {

					@Override
					public void setAuthorLayoutVisiablity(View holderView) {
						// Every item here belongs to the same author, so the author row in each
						// cell is hidden.
						holderView.setVisibility(View.GONE);
					}
				});
		mStaggeredAdapter
				.setOnGameChannelVisiabilityListener(new StaggeredAdapter.ISetGameChannelVisiabilityListener() {

					@Override
					public void setGameChannelVisiability(View holderView) {
						holderView.setVisibility(View.VISIBLE);
					}
				});
		// Must be set before showLoading, which only acts when loadStatus is 3.
		loadStatus = 3;
		showLoading(true);
		mFetcher.fetch();

		//显示banner广告
		llBannerAdLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
		AdControler.getInstance().initAppConnectAndAD(this, llBannerAdLayout, false);
	}

	private void initActionBar() {
		View customView = LayoutInflater.from(AuthorActivity.this).inflate(
				R.layout.actionbar_customview_channel, null);
		ibtnBack = (ImageButton) customView.findViewById(R.id.ibtn_back);
		ibtnRefresh = (ImageButton) customView.findViewById(R.id.ibtn_refresh);
		ibtnRefresh.setBackgroundResource(R.drawable.actionbar_refresh_btn_selector);
		ibtnBack.setOnClickListener(this);
		ibtnRefresh.setOnClickListener(this);
		TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		ibtnSearch = (ImageButton) customView.findViewById(R.id.ibtn_search);
		ibtnSearch.setOnClickListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}

	/**
	 * 显示网络加载错误情况
	 */
	private void showNetWorkErrorHint() {
		rlLoading.setVisibility(View.GONE);
		mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示loading进度效果
	 * 
	 * @param show
	 *            true为显示，false反之
	 */
	private void showLoading(boolean show) {
		// Only the first-load status (3) swaps the full-screen views; for any other status this
		// does nothing, and the pull-to-refresh header alone shows progress.
		switch (loadStatus) {
		case 3:
			if (show) {
				rlLoading.setVisibility(View.VISIBLE);
				mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
				rlLoadingError.setVisibility(View.GONE);
			} else {
				rlLoading.setVisibility(View.GONE);
				mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
				rlLoadingError.setVisibility(View.GONE);
			}
			CommonUtils.showLoadingImage(loadingImage, show);
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) view
				.findViewById(R.id.ptr_staggereGridView_base);
		// The inner grid is what takes the adapter, margins and touch listener; the wrapper only
		// adds the pull gestures.
		mStaggeredGridView = mPullToRefreshStaggeredGridView.getRefreshableView();
		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		loadingImage = (ImageView) rlLoading.findViewById(R.id.loading_image);
		rlLoadingError = (RelativeLayout) view
				.findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);

		// The same pixel margin is used between items and as left and right padding.
		int margin = getResources().getDimensionPixelSize(
				R.dimen.gridview_item_margin);
		mStaggeredGridView.setItemMargin(margin);
		mStaggeredGridView.setPadding(margin, 0, margin, 0);
		mStaggeredGridView.setSelector(getResources().getDrawable(
				android.R.color.transparent));

		mPullToRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Refresh status makes the handler clear the list before adding results
						// and show a success toast.
						loadStatus = 1;
						mFetcher.fetch();
						showLoading(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Load-more status makes the handler append results and keep the scroll
						// position; no loading view is shown.
						loadStatus = 0;
						mFetcher.more();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.i(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestroy");
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			finish();
		} else if (v == btnRetryToRefresh) {
			loadStatus = 3;
			showLoading(true);
			mFetcher.fetch();
		} else if (v == ibtnRefresh) {
			// A manual refresh only starts when no load is pending (4) and the grid has items, so
			// taps during a load or on the error screen are ignored; the retry button covers the
			// error case.
			if(loadStatus==4 && mStaggeredAdapter.getCount()!=0){
				loadStatus = 1;
				showLoading(true);
				mFetcher.fetch();
			}
		} else if (v == ibtnSearch) {
			Intent intent=new Intent(this, SearchKeyWordActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 解析json数据
	 */
	private ArrayList<VideoInfo> getDataFromJson(String json) {
		JSONArray array;
		try {
			array = new JSONArray(json);
			if (array != null && array.length() > 0) {
				ArrayList<VideoInfo> result = new ArrayList<VideoInfo>(
						array.length());
				// 将从json获取数据转化成实体类
				for (int i = 0; i < array.length(); i++) {
					VideoInfo task = new VideoInfo((JSONObject) array.get(i));
					result.add(task);
				}
				return result;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	protected PageFetcher.FetcherResponseHandler mFetcherResponseHandler = new PageFetcher.FetcherResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			Logger.i(TAG, content);
			// Null or empty content changes no list; a first load shows the error view, and
			// otherwise it only ends the pull-to-refresh animation.
			if (content != null && !"".equals(content)) {
				try {
					// This parse only tests that the array is non-empty; getDataFromJson then
					// parses the same content again into VideoInfo objects.
					JSONArray array = new JSONArray(content);
					if (array.length() > 0) {
						ArrayList<VideoInfo> list = getDataFromJson(content);
						if (list != null && list.size() > 0) {
							// Refresh (1) and first load (3) replace the list, and load-more (0)
							// appends. For example, with 20 items shown, a pull-up returning 20
							// gives 40, while a pull-down returning 20 gives 20.
							if (loadStatus == 1) {
								mVideoList.clear();
								Toast.makeText(
										AuthorActivity.this,
										getResources().getString(
												R.string.refresh_success),
										Toast.LENGTH_SHORT).show();
							} else if (loadStatus == 3) {
								mVideoList.clear();
							}
							mVideoList.addAll(list);
						}
						// Hides the loading view and reveals the grid only on a first load; for
						// other statuses it has no effect.
						showLoading(false);
					} else {
						// An empty array means different things by status: nothing to show on a
						// first load, a failed refresh, or the last page reached on load-more.
						if (loadStatus == 3) {
							showNetWorkErrorHint();
						} else if (loadStatus == 1) {
							showLoading(false);
							Toast.makeText(
									AuthorActivity.this,
									getResources().getString(
											R.string.refresh_fail),
									Toast.LENGTH_SHORT).show();
						} else if (loadStatus == 0) {
							Toast.makeText(AuthorActivity.this,
									getString(R.string.loading_no_more_data),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response only surfaces on a first load; a refresh or load-more
					// fails silently apart from the stack trace.
					if (loadStatus == 3) {
						showNetWorkErrorHint();
					}
				}
			} else if (loadStatus == 3) {
				showNetWorkErrorHint();
			}
			// Runs on every success path, so the pull animation always ends and the next manual
			// refresh is allowed.
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Logger.i(TAG, "onFailure:"+ error.getMessage());
			// A first-load failure shows the error screen with its retry button; other failures
			// keep the current list on screen.
			if (loadStatus == 3) {
				showNetWorkErrorHint();
			} else {
				if (loadStatus == 1)
					Toast.makeText(
							AuthorActivity.this,
							getResources().getString(R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				showLoading(false);
			}
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

	};
	
	/**
	 * Called from the adapter callback only when loadStatus is 0, just before the data change is
	 * applied.
	 */
	public void onSaveStaggeredGridViewState(){
		gridViewState=mStaggeredGridView.onSaveInstanceState();
	}
	
	/**
	 * Restores whatever was last saved; if nothing was saved yet, gridViewState is still null.
	 */
	public void onRestoreStaggeredGridViewState() {
		mStaggeredGridView.onRestoreInstanceState(gridViewState);
	}
}
