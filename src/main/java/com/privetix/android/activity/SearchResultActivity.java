/*
 * Runs a keyword search and shows the results in a pull-to-refresh staggered grid, swapping in
 * loading, error and no-result layouts as the request progresses. onCreate reads the keyword from
 * the launching intent, builds one ApiRequest for the search URL and shares it with
 * StaggeredGridAdapter together with the video and focus lists. The request reports to
 * responseListener, built with this activity; the package-visible show and parse methods serve
 * such code. A new search from the box reuses the same request with a new URL, and leaving by back
 * key or back button returns code 20 with the edited text.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.privetix.android.adapter2.StaggeredGridAdapter;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.net.ApiRequest;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.tools.thirdParty.AdControler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseSherlockActivity2 implements
		View.OnClickListener {
	private static final String TAG = "SearchResultActivity";
	/**
	 * Shared with the adapter, which receives this list and focusList at construction.
	 */
	ObservableList2<VideoInfo> videoList;
	private ObservableList2<FocusInfo> focusList;
	ApiRequest request;
	private StaggeredGridAdapter adapter;
	/**
	 * Grid state from the latest createExitPopup call, restored by initExitDialog2.
	 */
	private Parcelable listState;
	ImageView loadingImage;
	LinearLayout adBanner;
	private EditText keywordEdit;
	private Button searchButton;
	private Button retryButton;
	TextView resultCountView;
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	private RelativeLayout noResultLayout;
	ImageView clearButton;
	private String keyword;
	private ImageButton backButton;
	private ImageButton refreshButton;
	private ImageButton searchIconButton;
	/**
	 * Only the value 3 is assigned here; with 3, a zero count shows the no-result layout, the
	 * count label updates and showLoadingState acts, while with any other value the label stays
	 * and loading calls do nothing.
	 */
	int mode;
	PullToRefreshStaggeredGridView refreshView;
	private StaggeredGridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		umengPageDisabled = false;
		pageName = "SearchResultActivity";
		setContentView(R.layout.activity_search_result);

		initViews();
		initActionBar3();

		// readKeyword must run first; keyword stays null when the intent has no extras, and
		// URLEncoder.encode then throws NullPointerException below.
		readKeyword();
		// The text watcher added in initViews is already attached when this text is set.
		keywordEdit.setText(keyword);
		focusList = new ObservableList2<FocusInfo>();
		// Only pulling from the end of the grid triggers the refresh listener.
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		videoList = new ObservableList2<VideoInfo>();
		// The keyword is URL-encoded into the key query parameter; search2 rebuilds the same URL.
		request = new ApiRequest("http://so.gamevideo.example/api/search.php?key="
				+ URLEncoder.encode(keyword));
		// responseListener is an instance field set during construction, so it is already non-null
		// here.
		request.setCallback(responseListener);
		adapter = new StaggeredGridAdapter(this, videoList, focusList, request);
		gridView.setAdapter(adapter);
		adapter.setGameBoundListener(new ResultItemClickListener(this));
		adapter.setDataChangeListener(new ResultItemLongClickListener(this));
		// Mode 3 is set before showLoadingState, which does nothing for other modes.
		mode = 3;
		showLoadingState(true);
		// The first search starts at once; its results reach responseListener.
		request.onStart();

		adBanner = (LinearLayout) findViewById(R.id.ll_banner_ad1);
		AdControler.getInstance().initAppConnectAndAD(this, adBanner, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log(TAG, "onPause");
	}

	private void initActionBar3() {
		View views = LayoutInflater.from(this).inflate(
				R.layout.actionbar_customview_channel, null);
		backButton = (ImageButton) views.findViewById(R.id.ibtn_back);
		refreshButton = (ImageButton) views.findViewById(R.id.ibtn_refresh);
		searchIconButton = (ImageButton) views.findViewById(R.id.ibtn_search);
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		refreshButton.setVisibility(View.INVISIBLE);
		searchIconButton.setVisibility(View.INVISIBLE);
		TextView title = ((TextView) views.findViewById(R.id.tv_title));
		title.setText(getString(R.string.search_result_activity_title));
		((TextView) views.findViewById(R.id.tv_title))
				.setTextColor(Color.WHITE);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(views);
	}

	/**
	 * Example: in mode 3, count 0 shows only the no-result layout, while count 12 shows the grid
	 * and puts 12 into the count label.
	 */
	void showResultCount(int count) {
		if (count == 0 && mode == 3) {
			noResultLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			refreshView.setVisibility(View.GONE);
		} else {
			noResultLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			refreshView.setVisibility(View.VISIBLE);
		}
		if (mode == 3) {
			resultCountView.setText("共搜索到" + count + "个作品");
		}
	}

	/**
	 * For any mode but 3, neither the layouts nor the loading animation change.
	 */
	void showLoadingState(boolean isLoading) {
		switch (mode) {
		case 3:
			if (isLoading) {
				loadingLayout.setVisibility(View.VISIBLE);
				refreshView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				refreshView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.GONE);
			}
			ScreenUtil.setLoadingAnimation(loadingImage, isLoading);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows only the error layout; its retry button runs search2 again.
	 */
	final void showError() {
		loadingLayout.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		noResultLayout.setVisibility(View.GONE);
	}

	/**
	 * keyword is left unchanged when the intent carries no extras.
	 */
	private void readKeyword() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			keyword = bundle.getString("keyword");
		}
	}

	private void initViews() {
		keywordEdit = (EditText) findViewById(R.id.et_search_key_word);
		searchButton = (Button) findViewById(R.id.btn_search);
		resultCountView = (TextView) findViewById(R.id.tv_search_result_count);
		refreshView = (PullToRefreshStaggeredGridView) findViewById(R.id.staggereGridView_search_result);
		gridView = refreshView.getRefreshableView();
		loadingLayout = (RelativeLayout) findViewById(R.id.network_loading);
		loadingImage = (ImageView) loadingLayout
				.findViewById(R.id.loading_image);
		errorLayout = (RelativeLayout) findViewById(R.id.network_load_error);
		noResultLayout = (RelativeLayout) findViewById(R.id.rl_search_no_result);
		clearButton = (ImageView) findViewById(R.id.iv_remove_key_word);
		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);

		// One dimension serves as both item margin and left and right padding, so edge spacing
		// equals item spacing.
		int margins = getResources().getDimensionPixelSize(
				R.dimen.gridview_item_margin);
		gridView.setItemMargin(margins);
		gridView.setPadding(margins, 0, margins, 0);
		// A transparent selector removes the pressed highlight on grid items.
		gridView.setSelector(getResources().getDrawable(
				android.R.color.transparent));
		// The refresh listener and text watcher are given this activity.
		refreshView.setOnRefreshListener(new ResultRefreshListener(this));

		keywordEdit.addTextChangedListener(new ResultTextWatcher(this));
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);

	}

	/**
	 * Reads and trims the box; empty text only shows a toast and keeps the current results on
	 * screen, though the keyword field is overwritten.
	 */
	private void search2() {
		hideKeyboard();
		keyword = keywordEdit.getText().toString().trim();
		if (keyword == null || "".equals(keyword)) {
			Toast.makeText(this, getString(R.string.search_activity_no_key_word),
					Toast.LENGTH_SHORT).show();
		} else {
			// Resetting to 3 makes the loading and result views behave as on the first search.
			mode = 3;
			// The same request object, shared with the adapter, is pointed at the new URL and
			// restarted.
			request.setUrl("http://so.gamevideo.example/api/search.php?key="
					+ URLEncoder.encode(keyword));
			showLoadingState(true);
			request.onStart();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
		keywordEdit.clearFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			returnToSearch();
			break;
		case R.id.iv_remove_key_word:
			keywordEdit.setText("");
			break;
		case R.id.btn_search:
			search2();
			break;
		case R.id.btn_retry:
			// Retry searches with whatever is in the box now, which may differ from the keyword
			// that failed.
			mode = 3;
			search2();
			break;
		default:
			break;
		}
	}

	/**
	 * Built during construction, before onCreate passes it to request.setCallback.
	 */
	protected ApiRequest.DataLoaderListener responseListener = new SearchResponseListener(
			this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the result code and text are set before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToSearch();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void returnToSearch() {
		// The text is sent untrimmed, as it stands in the box.
		String content = keywordEdit.getText().toString();
		Intent data = new Intent(this, SearchKeyWordActivity.class);
		data.putExtra("resultKeyWord", content);
		// 20 is the result code SearchKeyWordActivity.onActivityResult checks for.
		setResult(20, data);
		finish();
	}

	/**
	 * Returns null, not an empty list, when the array is null or empty or a JSONException occurs,
	 * dropping any list built so far; three objects give a list of three VideoInfo in array order.
	 */
	ArrayList<VideoInfo> parseVideos(JSONArray arr) {
		try {
			if (null != arr && arr.length() > 0) {
				ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>(
						arr.length());
				for (int i = 0; i < arr.length(); i++) {
					// An element that is not a JSONObject raises ClassCastException, which this
					// catch does not handle.
					VideoInfo videoInfo = new VideoInfo((JSONObject) arr.get(i));
					videos.add(videoInfo);
				}
				return videos;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	public void createExitPopup() {
		// Saves the grid's scroll state; no popup is created, and this must run before
		// initExitDialog2 for a restore to have anything.
		listState = gridView.onSaveInstanceState();
	}

	public void initExitDialog2() {
		// Restores the state saved by the latest createExitPopup call.
		gridView.onRestoreInstanceState(listState);
	}
}
