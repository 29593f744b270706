/*
 * Shows a loading screen, fetches suggested search keywords, and lays them out in a KeywordsFlow
 * view with ranked font sizes and colours. onCreate binds views and the ad slot, builds the action
 * bar, then starts the keyword request, whose callback is given this activity; the package-visible
 * showKeywords, showLoadingState, showError and search methods serve code that holds the activity.
 * A search from the button opens SearchResultActivity for a result, and when that screen returns
 * with code 20 the edit box takes the text the user left there. Analytics events are sent only
 * when UmengCountUtils.isReleased is set.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.entity.CommonADInfo;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.privetix.android.view.GuessULikeView;
import com.privetix.android.view.KeywordsFlow;

import java.util.ArrayList;

public class SearchKeyWordActivity extends BaseSherlockActivity2 implements
		View.OnClickListener {

	/**
	 * Ten sizes, largest first, paired index by index with the ten COLORS entries; both are handed
	 * to the flow in showKeywords.
	 */
	private static final int[] FONT_SIZES = new int[] { 34, 32, 30, 28, 26, 24,
			22, 20, 18, 18 };
	/**
	 * Opaque ARGB colours, one per rank in FONT_SIZES; the last four are greys.
	 */
	private static final int[] COLORS = new int[] { 0xffff7700, 0xffff8918,
			0xfffb9915, 0xfffd9c10, 0xfffeb608, 0xfffeb608, 0xff8d8d8d,
			0xffb1b1b1, 0xffb1b1b1, 0xffb1b1b1 };
	ImageView loadingImage;
	private static final String TAG = "SearchKeyWordActivity";
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	private EditText keywordEdit;
	private Button searchButton;
	private Button retryButton;
	private KeywordsFlow keywordsFlow;
	ImageView clearButton;
	private ImageButton backButton;
	private ImageButton refreshButton;
	private ImageButton searchIconButton;
	/**
	 * Starts true so the first onResume of this instance sends the entry event; it is cleared only
	 * after sending, so while isReleased is false nothing is sent and the flag stays true.
	 */
	boolean hasReportedEntry = true;
	GuessULikeView guessULikeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		umengPageDisabled = false;
		pageName = "SearchKeyWordActivity";
		View contentView = View.inflate(this,
				R.layout.activity_search_key_word, null);
		RelativeLayout rl_container = (RelativeLayout) this
				.findViewById(R.id.root_activity_view_container);
		rl_container.addView(contentView);
		// initViews must run before the request below, since showLoadingState touches the layouts
		// and flow it binds.
		initViews();
		initActionBar();
		initExitDialog2();
	}

	private void initActionBar() {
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
		title.setText(getString(R.string.search_key_word_activity_title));
		((TextView) views.findViewById(R.id.tv_title))
				.setTextColor(Color.WHITE);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(views);
	}

	/**
	 * Starts the keyword download: it shows the loading state and posts an empty parameter set;
	 * the retry button calls it again.
	 */
	private void initExitDialog2() {
		showLoadingState(true);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		Logger.log(TAG, HttpClient2.getUrlWithParams(PrivetixApplication.SEARCH_KEY_WORDS_URL, params));
		// Handling of the reply is left to KeywordsLoadCallback, which is given this activity.
		HttpClient2.post(PrivetixApplication.SEARCH_KEY_WORDS_URL, params,
				new KeywordsLoadCallback(this));
	}

	/**
	 * Adds each keyword in list order, then sets the size and colour tables and calls refresh(1)
	 * so the flow draws them; an empty list still refreshes with nothing added.
	 */
	void showKeywords(java.util.ArrayList<String> result) {
		for (int i = 0; i < result.size(); i++) {
			keywordsFlow.addKeyword(result.get(i));
		}
		keywordsFlow.setFonts(FONT_SIZES);
		keywordsFlow.setColors(COLORS);
		keywordsFlow.refresh(1);
	}

	/**
	 * Switches between the spinner and the keyword flow; the error layout is hidden either way,
	 * and the loading animation is started or stopped to match.
	 */
	void showLoadingState(boolean isLoading) {
		if (isLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			keywordsFlow.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			keywordsFlow.setVisibility(View.VISIBLE);
		}
		ScreenUtil.setLoadingAnimation(loadingImage, isLoading);
	}

	/**
	 * Shows only the error layout, whose retry button restarts the download.
	 */
	final void showError() {
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		keywordsFlow.setVisibility(View.GONE);
	}

	private void initViews() {
		loadingLayout = (RelativeLayout) findViewById(R.id.network_loading);
		loadingImage = (ImageView) loadingLayout
				.findViewById(R.id.loading_image);
		errorLayout = (RelativeLayout) findViewById(R.id.network_load_error);
		keywordEdit = (EditText) findViewById(R.id.et_search_key_word);
		searchButton = (Button) findViewById(R.id.btn_search);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.search_key_word);
		clearButton = (ImageView) findViewById(R.id.iv_remove_key_word);
		// The retry button is looked up inside the error layout, not the whole activity.
		retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);
		keywordsFlow.setDuration(1500L);
		keywordsFlow.setOnItemClickListener(new KeywordItemClickListener(this));
		keywordEdit.addTextChangedListener(new KeywordTextWatcher(this));
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);

		// The ad slot is set up while views are bound, before the keyword request starts.
		loadAd();
	}

	private void loadAd() {
		guessULikeView = (GuessULikeView) findViewById(R.id.guess_u_like_ad_00);
		// Ads come from the shared AdControler instance; when it has none for the search page, the
		// slot is hidden.
		if (AdControler.getInstance().hasAdsInSearchPage) {
			ArrayList<CommonADInfo> ads = AdControler.getInstance().mAdsInSearchPage;
			guessULikeView.setAd(ads);
		} else {
			guessULikeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the empty string is refused; onClick passes trimmed text, so a blank entry is refused
	 * too.
	 */
	void search(String keyword) {
		hideKeyboard();
		if (!"".equals(keyword)) {
			keywordEdit.setText(keyword);
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("keyword", keyword);
			// Request code 0 is not checked later; onActivityResult keys only on the result code.
			startActivityForResult(intent, 0);
		} else {
			Toast.makeText(this, getString(R.string.search_activity_no_key_word),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hiding uses the edit box's window token, then focus is dropped from the box.
		imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
		keywordEdit.clearFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.iv_remove_key_word:
			keywordEdit.setText("");
			break;
		case R.id.btn_search:
			String keyword = keywordEdit.getText().toString().trim();
			search(keyword);
			// The analytics event is sent after search runs, even when the keyword was empty and
			// only a toast appeared.
			if (UmengCountUtils.isReleased) {
				com.umeng.analytics.MobclickAgent.onEvent(this, "SEARCH_BUTTON");
			}
			break;
		case R.id.btn_retry:
			initExitDialog2();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 20 is the code SearchResultActivity sets when it closes by back key or back button, with
		// its edit text under resultKeyWord; other results leave the box unchanged.
		if (resultCode == 20) {
			Bundle bundle = data.getExtras();
			if (null != bundle) {
				String resultKeyWord = bundle.getString("resultKeyWord");
				this.keywordEdit.setText(resultKeyWord);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume");
		// Only the first resume sends the entry event; later resumes, such as returning from
		// results, skip it.
		if (hasReportedEntry && UmengCountUtils.isReleased) {
			com.umeng.analytics.MobclickAgent.onEvent(this, "SEARCH_ENTRY_BUTTON");
			hasReportedEntry = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log(TAG, "onPause");
	}
}
