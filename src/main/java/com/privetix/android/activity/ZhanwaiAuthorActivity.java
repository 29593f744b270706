/*
 * Shows one author's videos in a paged staggered grid, loaded from a URL that arrives in the
 * launching intent. onCreate reads the intent extras, rewrites the URL's version and page suffix,
 * and builds a MyPageFetcher and a StaggeredAdapter that share mVideoList, then starts the first
 * fetch. The field loadStatus is shared between the callers and the response handler: 3 means
 * first load, 1 refresh, 0 load-more and 4 idle. Every trigger sets it before calling the fetcher,
 * and mFetcherResponseHandler reads it to choose between the error panel, a toast, replacing the
 * list or appending to it, then resets it to 4.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.MyPageFetcher;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.thirdParty.AdControler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhanwaiAuthorActivity extends BaseSherlockActivity implements
		View.OnClickListener {
	private static final String TAG = "ZhanwaiAuthorActivity";

	private ImageButton ibtnBack;
	private ImageButton ibtnRefresh;
	private ImageButton ibtnSearch;
	private PullToRefreshStaggeredGridView prtStaggeredGridView;

	private RelativeLayout rlLoadingError;
	private Button btnRetryToRefresh;
	
	private RelativeLayout rlLoading;
	ImageView loadingImage;
	private ObservableList<FocusInfo> mFocusInfoList;

	private ObservableList<VideoInfo> mVideoList;

	private StaggeredGridView mStaggeredGridView;
	private StaggeredAdapter mStaggeredAdapter;
	private MyPageFetcher mFetcher;
	private String bid;
	private String title;
	String uservideo;
	private int page = 1;
	/**
	 * Request state read by the response handler: 3 first load or retry, 1 refresh, 0 load-more, 4
	 * idle after a response. It starts at 0 and is set to 3 in onCreate before the first fetch.
	 */
	private int loadStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this,
				R.layout.fragment_base_authoractivity, null);

		initViews(view);
		addContentView(view);
		ImageButton ibtnScrollToTop = (ImageButton) findViewById(R.id.ibtn_scroll_to_top);
		mStaggeredGridView.setOnTouchListener(new GoToTopListner(this,
				ibtnScrollToTop, mStaggeredGridView));
		Intent intent = getIntent();
		// The extras must hold "bid", "title" and "uservideo", because getExtras() is dereferenced
		// directly; uservideo is also dereferenced below.
		bid = intent.getExtras().getString("bid");
		title = intent.getExtras().getString("title");
		uservideo = intent.getExtras().getString("uservideo");

		hasFragment = false;
		mPageName = title;
		initActionBar();

		Logger.v(TAG, "uservideo == " + uservideo);
		// Everything from the last "appver" onward is cut off and rebuilt, so
		// ".../appver-a1_page-3.html" becomes ".../appver-a" + this app's version name +
		// "_page-1.html". If "appver" is absent, lastIndexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		int last = uservideo.lastIndexOf("appver");
		String temp = uservideo.substring(0, last);
		uservideo = temp + "appver-a" + DeviceManager.getVersionName(this)
				+ "_page-" + page + ".html";

		Logger.v("spy", "uservideo == " + uservideo);
		mFetcher = new MyPageFetcher(uservideo);

		mVideoList = new ObservableList<VideoInfo>();
		// The handler is registered before any fetch(), so the first response already reaches it.
		mFetcher.registerObserver(mFetcherResponseHandler);
		mStaggeredAdapter = new StaggeredAdapter(this, mVideoList,
				mFocusInfoList, mFetcher);

		mStaggeredGridView.setAdapter(mStaggeredAdapter);
		// The grid's scroll state is saved and restored around data changes only during load-more
		// (0), so appended items keep the current position, while refresh and first load leave the
		// grid to reset.
		mStaggeredAdapter
				.setOnNotifyDataSetChangedListener(new StaggeredAdapter.INotifyDataSetChangedListener() {
					@Override
					public void beforeNotifyDataSetChanged() {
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
		
		// Each item's author section and game channel section are hidden in this grid.
		mStaggeredAdapter.setOnAuthorLayoutVisiablityListener(new StaggeredAdapter.ISetAuthorLayoutVisiablityListener() {
			@Override
			public void setAuthorLayoutVisiablity(View itemView) {
				itemView.setVisibility(View.GONE);
			}
		});
		mStaggeredAdapter.setOnGameChannelVisiabilityListener(new StaggeredAdapter.ISetGameChannelVisiabilityListener() {
			@Override
			public void setGameChannelVisiability(View itemView) {
				itemView.setVisibility(View.GONE);
			}
		});
		loadStatus = 3;
		setLoadingState(true);
		// The fetch runs after the loading panel is shown, so the response handler's
		// setLoadingState(false) or error panel replaces it.
		mFetcher.fetch();
		llBannerAdLayout = (LinearLayout)findViewById(R.id.AdLinearLayout);
		AdControler.getInstance().initAppConnectAndAD(this, llBannerAdLayout, false);
	}
	LinearLayout llBannerAdLayout;
	private void initActionBar() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(
				R.layout.actionbar_customview_channel, null);
		ibtnBack = (ImageButton) mCustomView.findViewById(R.id.ibtn_back);
		ibtnRefresh = (ImageButton) mCustomView.findViewById(R.id.ibtn_refresh);
		ibtnRefresh.setBackgroundResource(R.drawable.actionbar_refresh_btn);
		ibtnBack.setOnClickListener(this);
		ibtnRefresh.setOnClickListener(this);

		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.tv_title);
		mTitleTextView.setText(title);
		ibtnSearch = (ImageButton) mCustomView.findViewById(R.id.ibtn_search);
		ibtnSearch.setOnClickListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(mCustomView);
	}

	/**
	 * Hides both the loading panel and the grid, so only the retry panel stays visible; btn_retry
	 * restarts a first load.
	 */
	private void showNetWorkErrorHint() {
		rlLoading.setVisibility(View.GONE);
		prtStaggeredGridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
	}

	/**
	 * 首次加载时 loading、列表、出错提示的显示状态设置
	 * 
	 * @param isLoadingStatus 是否正在加载
	 */
	private void setLoadingState(boolean isLoadingStatus) {
		// Only case 3 changes visibility, so during refresh (1) or load-more (0) these calls do
		// nothing and the pull-to-refresh header is the only progress indicator.
		switch (loadStatus) {
		case 3:
			if (isLoadingStatus) {
				rlLoading.setVisibility(View.VISIBLE);
				prtStaggeredGridView.setVisibility(View.GONE);
				rlLoadingError.setVisibility(View.GONE);
			} else {
				rlLoading.setVisibility(View.GONE);
				prtStaggeredGridView.setVisibility(View.VISIBLE);
				rlLoadingError.setVisibility(View.GONE);
			}
			CommonUtils.showLoadingImage(loadingImage, isLoadingStatus);
			break;
		}
	}

	private void initViews(View view) {
		prtStaggeredGridView = (PullToRefreshStaggeredGridView)view.findViewById(R.id.ptr_staggereGridView_base);
		mStaggeredGridView = prtStaggeredGridView.getRefreshableView();
		
		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		loadingImage = (ImageView) rlLoading.findViewById(R.id.loading_image);
		rlLoadingError = (RelativeLayout) view.findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);

		int itemMargin = getResources().getDimensionPixelSize(
				R.dimen.gridview_item_margin);
		mStaggeredGridView.setItemMargin(itemMargin);
		mStaggeredGridView.setPadding(itemMargin, 0, itemMargin, 0);
		mStaggeredGridView.setSelector(getResources().getDrawable(
				android.R.color.transparent));
		// OnRefreshListener2 splits the gestures: pull-down reloads from the start (state 1) and
		// pull-up asks the fetcher for the next page (state 0).
		prtStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						loadStatus = 1;
						mFetcher.fetch();
						// loadStatus is 1 here, so setLoadingState(true) leaves the panels as they
						// are.
						setLoadingState(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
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
			// Retry uses the first-load state, so a failed response shows the error panel again
			// instead of a toast.
			loadStatus = 3;
			setLoadingState(true);
			mFetcher.fetch();
		} else if (v == ibtnRefresh) {
			// Refresh is accepted only when idle (4) and the grid already has items, so taps
			// during a request or before the first content are ignored.
			if (loadStatus == 4
					&& this.mStaggeredAdapter.getCount() != 0) {
				loadStatus = 1;
				setLoadingState(true);
				mFetcher.fetch();
			}
		} else if(v == ibtnSearch){
			Intent intent = new Intent(ZhanwaiAuthorActivity.this, SearchKeyWordActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Returns null for a null or empty array and also when any element fails to parse, so one bad
	 * entry drops the whole page; otherwise it returns the videos in array order.
	 */
	private ArrayList<VideoInfo> parseVideos(JSONArray videos) {
		try {
			if (videos != null && videos.length() > 0) {

				ArrayList<VideoInfo> list = new ArrayList<VideoInfo>(
						videos.length());
				for (int i = 0; i < videos.length(); i++) {
					JSONObject video = (JSONObject) videos.get(i);
					VideoInfo videoInfo = new VideoInfo(video);
					list.add(videoInfo);

				}
				return list;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected MyPageFetcher.FetcherResponseHandler mFetcherResponseHandler = new MyPageFetcher.FetcherResponseHandler(){
		public void onSuccess(int statusCode, Header[] headers, String content) {
			Logger.i(TAG, content);
			if (content != null && !"".equals(content)) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					// isNull is true both when "data" is missing and when it is JSON null. Each
					// state handles this like an empty page, except that the refresh indicator is
					// completed and state 4 is set before returning early.
					if (jsonObj.isNull("data")) {
						if (loadStatus == 3) {
							showNetWorkErrorHint();
						} else if (loadStatus == 1) {
							setLoadingState(false);
							Toast.makeText(
									ZhanwaiAuthorActivity.this,
									getResources().getString(
											R.string.refresh_fail),
									Toast.LENGTH_SHORT).show();
						} else if (loadStatus == 0) {
							Toast.makeText(
									ZhanwaiAuthorActivity.this,
									getString(R.string.loading_no_more_data),
									Toast.LENGTH_SHORT).show();
						}
						prtStaggeredGridView.onRefreshComplete();
						loadStatus = 4;
						return;
					}

					// optJSONArray returns null when "data" is present but is not an array.
					JSONArray array = jsonObj.optJSONArray("data");
					Logger.i("spy", "array == " + array);
					if (array.length() > 0) {
						ArrayList<VideoInfo> items = parseVideos(array);
						if (items != null && items.size() > 0) {
							// Refresh and first load replace the current list, while load-more (0)
							// only appends. Adding to the ObservableList is how the adapter sees
							// the new items.
							if (loadStatus == 1) {
								mVideoList.clear();
								Toast.makeText(
										ZhanwaiAuthorActivity.this,
										getResources().getString(
												R.string.refresh_success),
										Toast.LENGTH_SHORT).show();
							} else if (loadStatus == 3) {
								mVideoList.clear();
							}
							mVideoList.addAll(items);
						}
						// This runs even when parsing produced no items, so a first load with
						// unparseable entries shows an empty grid rather than the error panel.
						setLoadingState(false);
					} else {
						// An empty array on load-more means the last page was reached, so "no more
						// data" is shown and the list is kept.
						if (loadStatus == 3) {
							showNetWorkErrorHint();
						} else if (loadStatus == 1) {
							setLoadingState(false);
							Toast.makeText(
									ZhanwaiAuthorActivity.this,
									getResources().getString(
											R.string.refresh_fail),
									Toast.LENGTH_SHORT).show();
						} else if (loadStatus == 0) {
							Toast.makeText(
									ZhanwaiAuthorActivity.this,
									getString(R.string.loading_no_more_data),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed body shows the error panel only on first load; in other states
					// the toast is skipped and only the indicator below is reset.
					if (loadStatus == 3) {
						showNetWorkErrorHint();
					}
				}
			} else if (loadStatus == 3) {
				showNetWorkErrorHint();
			}
			// Completing the pull-to-refresh indicator and returning to 4 ends every request path,
			// which lets the refresh button work again.
			prtStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		};

		// On failure a first load shows the error panel. A refresh shows a network-error toast,
		// and load-more fails silently apart from the indicator reset.
		public void onFailure(Throwable error, String content) {
			Logger.i(TAG, "onFailure:" + error.getMessage());
			if (loadStatus == 3) {
				showNetWorkErrorHint();
			} else {
				if (loadStatus == 1) {
					Toast.makeText(ZhanwaiAuthorActivity.this,
							getResources().getString(R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				}
				setLoadingState(false);
			}
			prtStaggeredGridView.onRefreshComplete();
			loadStatus = 4;
		};
	};
	/**
	 * Holds the grid's scroll state between beforeNotifyDataSetChanged and
	 * afterNotifyDataSetChanged during load-more.
	 */
	private Parcelable gridViewState;

	public void onSaveStaggeredGridViewState() {
		gridViewState = mStaggeredGridView.onSaveInstanceState();
	}

	public void onRestoreStaggeredGridViewState() {
		mStaggeredGridView.onRestoreInstanceState(gridViewState);
	}
}
