/*
 * Shows a grid of search results for a keyword handed in by the launching screen, fetching JSON
 * pages through a PageFetcher and parsing them into VideoInfo items held in an ObservableList that
 * the StaggeredAdapter was given. onCreate wires the views, builds the fetcher with the
 * URL-encoded keyword, registers the response handler and starts the first fetch. Pulling up calls
 * more(); the search and retry buttons point the fetcher at a new URL and fetch again. The
 * loadStatus field is shared state: each request path sets it before fetching, and the response
 * handler reads it to choose between replacing and appending data and to pick which panel to show,
 * then sets it to 4. The back key and the back button both return the field's keyword to the
 * caller with result code 20.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter.StaggeredAdapter;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.PageFetcher;
import com.privetix.android.tools.CLog;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.thirdParty.AdControler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 搜索结果页面
 *
 */
public class SearchResultActivity extends BaseSherlockActivity implements
		View.OnClickListener {

	/** 日志标签 */
	private static final String TAG = "SearchResultActivity";

	private EditText etSearchKeyWord;
	private Button btnSearch;
	private TextView tvSearchResultCount;
	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	private ImageButton ibtnBack, ibtnRefresh, ibtnSearch;
	private StaggeredGridView mStaggeredGridView;
	private RelativeLayout rlLoading, rlLoadingError, rlSearchNoResultHint;
	private Button btnRetryToRefresh;
	/**
	 * Same instance handed to the adapter in onCreate; the response handler clears it for a new
	 * search and appends to it for further pages.
	 */
	private ObservableList<VideoInfo> mVideoList;
	private ObservableList<FocusInfo> mFocusInfoList;
	private PageFetcher mFetcher;
	private StaggeredAdapter adapter;
	/**
	 * Grid scroll state saved just before the adapter refreshes during a load-more and restored
	 * right after, so appended items do not move the visible rows.
	 */
	private Parcelable gridViewState;
	private String keyWord;
	ImageView loadingImage;
	/** 0上拉加载更多 1下拉刷新 3初始化或搜索加载数据 4加载结束 */
	private int loadStatus;
	private ImageView ivRemoveKeyWord;

	LinearLayout llBannerAdLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		mPageName = TAG;
		setContentView(R.layout.activity_search_result);
		initView();
		initActionBar();
		getDataFromIntent();
		// getDataFromIntent must run first: it fills keyWord, which goes into the edit box here
		// and into the fetch URL below.
		etSearchKeyWord.setText(keyWord);
		mFocusInfoList = new ObservableList<FocusInfo>();
		// Only pull-from-end is enabled, so of the two refresh callbacks only onPullUpToRefresh
		// fires.
		mPullToRefreshStaggeredGridView
				.setMode(PullToRefreshBase.Mode.PULL_FROM_END); // 启用上拉刷新
		mVideoList = new ObservableList<VideoInfo>();
		// The single-argument URLEncoder.encode uses the platform default charset.
		mFetcher = new PageFetcher("http://so.privetix.com/api/search.php?key="
				+ URLEncoder.encode(keyWord));
		// The handler is registered before the first fetch so that the first response reaches it.
		mFetcher.registerObserver(mFetcherResponseHandler);
		adapter = new StaggeredAdapter(this, mVideoList, mFocusInfoList,
				mFetcher);
		mStaggeredGridView.setAdapter(adapter);
		// Scroll state is kept only when loadStatus is 0 (load more); a fresh search or first load
		// shows its new list without restoring the old position.
		adapter.setOnNotifyDataSetChangedListener(new StaggeredAdapter.INotifyDataSetChangedListener() {
			@Override
			public void beforeNotifyDataSetChanged() {
				if (loadStatus == 0)
					onSaveStaggeredGridViewState();
			}

			@Override
			public void afterNotifyDataSetChanged() {
				if (loadStatus == 0)
					onRestoreStaggeredGridViewState();
			}
		});

		adapter.setOnGameChannelVisiabilityListener(new StaggeredAdapter.ISetGameChannelVisiabilityListener() {
			@Override
			public void setGameChannelVisiability(View totalLayout) {
				totalLayout.setVisibility(View.VISIBLE);
			}
		});

		// Set to 3 before showLoading, because showLoading only changes panels in status 3.
		loadStatus = 3;
		showLoading(true);
		mFetcher.fetch();

		llBannerAdLayout = (LinearLayout) findViewById(R.id.ll_banner_ad1);
		AdControler
				.getInstance()
				.initAppConnectAndAD(SearchResultActivity.this, llBannerAdLayout,false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CLog.i(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		CLog.i(TAG, "onPause");
	}

	private void initActionBar() {
		View customView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_customview_channel, null);
		ibtnBack = (ImageButton) customView.findViewById(R.id.ibtn_back);
		ibtnRefresh = (ImageButton) customView.findViewById(R.id.ibtn_refresh);
		ibtnSearch = (ImageButton) customView.findViewById(R.id.ibtn_search);
		ibtnBack.setOnClickListener(this);
		ibtnRefresh.setOnClickListener(this);
		ibtnRefresh.setVisibility(View.INVISIBLE);
		ibtnSearch.setVisibility(View.INVISIBLE);
		((TextView) customView.findViewById(R.id.tv_title))
				.setText(getString(R.string.search_result_activity_title));
		((TextView) customView.findViewById(R.id.tv_title))
				.setTextColor(Color.WHITE);
		ActionBar actionBar = getSupportActionBar();
		// Only DISPLAY_SHOW_CUSTOM is set, so the custom view replaces the default title and home
		// icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}

	/**
	 * @describe 显示共搜索到多少个视频作品
	 *
	 * @param resultCount
	 *            搜索结果个数
	 */
	private void showSearchResultCount(int resultCount) {
		// The no-result hint appears only for a first load or new search; with any other status
		// the grid stays visible even when resultCount is 0.
		if (resultCount == 0 && loadStatus == 3) {
			rlSearchNoResultHint.setVisibility(View.VISIBLE);
			rlLoadingError.setVisibility(View.GONE);
			rlLoading.setVisibility(View.GONE);
			mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		} else {
			rlSearchNoResultHint.setVisibility(View.GONE);
			rlLoadingError.setVisibility(View.GONE);
			rlLoading.setVisibility(View.GONE);
			mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
		}
		// The count text is set only on a first load or new search, so later pages keep the total
		// from that search, e.g. 36 stays on screen while more pages arrive.
		if (loadStatus == 3) {
			tvSearchResultCount.setText("共搜索到" + resultCount + "个作品");
		}
	}

	/**
	 * @describe 显示加载中.
	 *
	 * @param isShow
	 */
	private void showLoading(boolean isShow) {
		// Only status 3 switches panels; during a load-more the pull indicator is the only
		// feedback, so calls in other statuses change nothing.
		switch (loadStatus) {
		case 3:
			if (isShow) {
				rlLoading.setVisibility(View.VISIBLE);
				mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
				rlLoadingError.setVisibility(View.GONE);
				rlSearchNoResultHint.setVisibility(View.GONE);
			} else {
				rlLoading.setVisibility(View.GONE);
				mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
				rlLoadingError.setVisibility(View.GONE);
				rlSearchNoResultHint.setVisibility(View.GONE);
			}
			CommonUtils.showLoadingImage(loadingImage, isShow);
			break;

		default:
			break;
		}
	}

	/**
	 * @describe 显示网络错误提示
	 */
	private void showNetWorkErrorHint() {
		rlLoading.setVisibility(View.GONE);
		mPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
		rlSearchNoResultHint.setVisibility(View.GONE);
	}

	/**
	 * @describe 从意图中获得数据
	 */
	private void getDataFromIntent() {
		Bundle bundle = getIntent().getExtras();
		// With no extras, keyWord keeps its null value.
		if (bundle != null) {
			keyWord = bundle.getString("keyword");
		}
	}

	/**
	 * @describe 初始化View
	 */
	private void initView() {
		etSearchKeyWord = (EditText) findViewById(R.id.et_search_key_word);
		btnSearch = (Button) findViewById(R.id.btn_search);
		tvSearchResultCount = (TextView) findViewById(R.id.tv_search_result_count);
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) findViewById(R.id.staggereGridView_search_result);
		// The inner grid gets margins, padding and the adapter, while refresh mode, listeners and
		// onRefreshComplete go on the pull-to-refresh wrapper.
		mStaggeredGridView = mPullToRefreshStaggeredGridView
				.getRefreshableView();
		rlLoading = (RelativeLayout) findViewById(R.id.network_loading);
		loadingImage = (ImageView) rlLoading
				.findViewById(R.id.loading_image);
		rlLoadingError = (RelativeLayout) findViewById(R.id.network_load_error);
		rlSearchNoResultHint = (RelativeLayout) findViewById(R.id.rl_search_no_result);
		ivRemoveKeyWord = (ImageView) findViewById(R.id.iv_remove_key_word);
		btnRetryToRefresh = (Button) rlLoadingError
				.findViewById(R.id.btn_retry);
		int margin = getResources().getDimensionPixelSize(
				R.dimen.gridview_item_margin);
		mStaggeredGridView.setItemMargin(margin); // set the GridView margin
		// Left and right padding equal to the item margin gives the outer columns the same gap as
		// the space between columns.
		mStaggeredGridView.setPadding(margin, 0, margin, 0);
		mStaggeredGridView.setSelector(getResources().getDrawable(
				android.R.color.transparent));
		mPullToRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Status 0 makes the handler append rather than replace, and makes the
						// adapter listener keep the scroll position.
						loadStatus = 0;
						mFetcher.more();
					}
				});

		etSearchKeyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field holds text.
				if ("".equals(s.toString())) {
					ivRemoveKeyWord.setVisibility(View.GONE);
				} else {
					ivRemoveKeyWord.setVisibility(View.VISIBLE);
				}
			}
		});

		btnSearch.setOnClickListener(this);
		ivRemoveKeyWord.setOnClickListener(this);
		btnRetryToRefresh.setOnClickListener(this);
	}

	/**
	 * @describe 搜索
	 */
	private void search() {
		cloaseSoftInput();
		// Trimming means whitespace-only input counts as empty and shows the toast without
		// fetching.
		keyWord = etSearchKeyWord.getText().toString().trim();
		if (keyWord == null || "".equals(keyWord)) {
			Toast.makeText(this,
					getString(R.string.search_activity_no_key_word),
					Toast.LENGTH_SHORT).show();
		} else {
			loadStatus = 3;
			// Reuses the existing fetcher instead of creating a new one, so the registered handler
			// and the adapter's reference to it stay valid.
			mFetcher.setBaseUrl("http://so.privetix.com/api/search.php?key="
					+ URLEncoder.encode(keyWord));
			showLoading(true);
			mFetcher.fetch();
		}

	}

	/**
	 * @describe 关闭键盘事件
	 */
	private void cloaseSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearchKeyWord.getWindowToken(), 0);
		etSearchKeyWord.clearFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finishActivityForResult();
			break;
		case R.id.iv_remove_key_word:
			etSearchKeyWord.setText("");
			break;
		case R.id.btn_search:
			search();
			break;
		case R.id.btn_retry:
			// Retry goes through search(), so an emptied field shows the no-keyword toast instead
			// of repeating the last request.
			loadStatus = 3;
			search();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CLog.i(TAG, "onDestroy");
	}

	/**
	 * @describe 重写按键方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the caller gets the keyword through
		// finishActivityForResult rather than through the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivityForResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishActivityForResult() {
		// The untrimmed field text is returned, which may differ from the keyword last searched if
		// the user edited without searching.
		String keyWord = etSearchKeyWord.getText().toString();
		Intent intent = new Intent(SearchResultActivity.this,
				SearchKeyWordActivity.class);
		intent.putExtra("resultKeyWord", keyWord);
		setResult(20, intent);
		finish();
	}

	/**
	 * @describe 解析json
	 */
	private ArrayList<VideoInfo> getDataFromJson(JSONArray jsonArray) {
		try {
			// Returns null for a null or empty array; the caller checks for null before using the
			// result.
			if (jsonArray == null || jsonArray.length() <= 0) {
				return null;
			}
			ArrayList<VideoInfo> videoInfoList = new ArrayList<VideoInfo>(
					jsonArray.length());
			VideoInfo videoInfo;
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				// A JSONException from any element discards the items parsed so far and the method
				// returns null.
				jsonObject = (JSONObject) jsonArray.get(i);
				videoInfo = new VideoInfo(jsonObject);
				videoInfoList.add(videoInfo);
			}
			return videoInfoList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected PageFetcher.FetcherResponseHandler mFetcherResponseHandler = new PageFetcher.FetcherResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseBody) {
			CLog.i(TAG, responseBody);
			// An empty body skips parsing but still falls through to onRefreshComplete and the
			// status reset below.
			if (responseBody != null && !"".equals(responseBody)) {
				try {
					JSONObject allJsonObject = new JSONObject(responseBody);
					// A missing or null "data" gives an empty string; JSONArray cannot parse it,
					// so control goes to the catch below and no panel changes.
					String videoListContent = allJsonObject.isNull("data") ? ""
							: allJsonObject.getString("data");
					JSONArray videoListJsonArray = new JSONArray(
							videoListContent);
					// A missing or null "total" counts as 0.
					int searchCount = allJsonObject.isNull("total") ? 0
							: allJsonObject.getInt("total");
					// With items, status 1 or 3 replaces the list and status 0 appends: e.g. 20
					// shown plus a 10-item page gives 30.
					if (videoListJsonArray.length() > 0) {
						ArrayList<VideoInfo> videoInfoList = getDataFromJson(videoListJsonArray);
						if (videoInfoList != null && videoInfoList.size() > 0) {
							if (loadStatus == 1) {// 刷新成功
								mVideoList.clear();
								Toast.makeText(
										SearchResultActivity.this,
										getResources().getString(
												R.string.refresh_success),
										Toast.LENGTH_SHORT).show();
							} else if (loadStatus == 3) {
								mVideoList.clear();
							}
							mVideoList.addAll(videoInfoList);
						}
						// showLoading(false) only acts in status 3; showSearchResultCount then
						// hides the non-grid panels.
						showLoading(false);
						showSearchResultCount(searchCount);
					} else {
						// An empty page means no results on a first load or new search, and no
						// further pages on a load-more.
						if (loadStatus == 3) {// 没有搜索到
							showSearchResultCount(0);
						} else if (loadStatus == 1) {// 没有更新数据
						} else if (loadStatus == 0) {// 没有更多数据
							Toast.makeText(SearchResultActivity.this,
									getString(R.string.loading_no_more_data),
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, parse errors included, so the pull indicator always stops;
			// status 4 afterwards stops later adapter refreshes from saving or restoring scroll.
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			CLog.i(TAG, "onFailure:" + error.getMessage());
			// A failed first load or new search shows the error panel with its retry button; on a
			// load-more the grid stays as it was.
			if (loadStatus == 3) {
				showNetWorkErrorHint();
				tvSearchResultCount.setText("共搜索到0个作品");
			} else {
				if (loadStatus == 1) {
					Toast.makeText(
							SearchResultActivity.this,
							getResources().getString(R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				}
				showLoading(false);
			}
			mPullToRefreshStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		}
	};

	/**
	 * Saves the scroll state of the StaggeredGridView before the adapter
	 * data changes.
	 */
	public void onSaveStaggeredGridViewState() {
		// The grid's own onSaveInstanceState returns a Parcelable snapshot that is kept until the
		// matching restore call.
		gridViewState = mStaggeredGridView.onSaveInstanceState();
	}

	/**
	 * Restores the scroll state of the StaggeredGridView after the adapter
	 * data changes.
	 */
	public void onRestoreStaggeredGridViewState() {
		mStaggeredGridView.onRestoreInstanceState(gridViewState);
	}

}
