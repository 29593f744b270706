/*
 * Shows a screen where the user picks a hot search keyword from an animated keyword cloud or types
 * one, then opens the search results screen with it. On creation the views are bound, the action
 * bar is built and the keyword list is fetched; the response is parsed into strings and fed to the
 * keyword cloud. A loading panel, an error panel with a retry button and the cloud share one area,
 * and only one of them is visible at a time. A keyword picked in either way goes through one
 * method that hides the keyboard, copies it into the input box and starts the results activity.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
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
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.entity.CommonADInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.tools.CLog;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.privetix.android.view.GuessULikeView;
import com.privetix.android.view.KeywordsFlow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeyWordActivity extends BaseSherlockActivity implements View.OnClickListener {

    private static final String TAG = "SearchKeyWordActivity";

    /**
     * Both this array and colors hold ten entries and are handed to the keyword cloud once per
     * load, after all keywords have been fed.
     */
    private static final int[] fonts = { 34, 32, 30, 28, 26, 24, 22, 20, 18, 18 };
    private static final int[] colors = { 0xffff7700, 0xffff8918, 0xfffb9915, 0xfffd9c10, 0xfffeb608,
            0xfffeb608, 0xff8d8d8d, 0xffb1b1b1, 0xffb1b1b1, 0xffb1b1b1 };

    private RelativeLayout rlLoading;
    ImageView loadingImage;
    private RelativeLayout rlLoadError;
    private EditText etSearchKeyWord;
    private Button btnSearch;
    private Button btnRetryToRefresh;
    private KeywordsFlow keywordsFlow;
    private ImageView ivRemoveKeyWord;
    private ImageButton ibtnBack;
    private ImageButton ibtnRefresh;
    private ImageButton ibtnSearch;
    GuessULikeView mGuessULikeView;
    /**
     * Guards the entry analytics event in onResume so it is sent at most once per activity
     * instance.
     */
    boolean isFirstCreate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasFragment = false;
        mPageName = "SearchKeyWordActivity";
        // The layout is added into a container that the base activity's own content view must
        // supply.
        View view = View.inflate(this, R.layout.activity_search_key_word, null);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.root_activity_view_container);
        rl.addView(view);
        // initView must run before request, because request calls showLoading, which touches
        // rlLoading and keywordsFlow and would fail on unbound fields.
        initView();
        initActionBar();
        request();
    }

    /**
     * The custom bar hides the refresh and search buttons; refresh still gets this activity as
     * listener, but onClick has no case for its id, so a tap on it would do nothing.
     */
    private void initActionBar() {
        View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_customview_channel, null);
        ibtnBack = (ImageButton) customView.findViewById(R.id.ibtn_back);
        ibtnRefresh = (ImageButton) customView.findViewById(R.id.ibtn_refresh);
        ibtnSearch = (ImageButton) customView.findViewById(R.id.ibtn_search);
        ibtnBack.setOnClickListener(this);
        ibtnRefresh.setOnClickListener(this);

        ibtnRefresh.setVisibility(View.INVISIBLE);
        ibtnSearch.setVisibility(View.INVISIBLE);
        ((TextView) customView.findViewById(R.id.tv_title)).setText(getString(R.string.search_key_word_activity_title));
        ((TextView) customView.findViewById(R.id.tv_title)).setTextColor(android.graphics.Color.WHITE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customView);
    }

    /**
     * Can be called again from the retry button; each call resets the panels to the loading state
     * before the GET is sent with empty parameters.
     */
    private void request() {
        showLoading(true);
        RequestParams params = new RequestParams();
        CLog.i(TAG, AsyncNetClient.getUrlWithQueryString(PrivetixApplication.SEARCH_KEY_WORDS_URL, params));
        AsyncNetClient.get(PrivetixApplication.SEARCH_KEY_WORDS_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                CLog.i(TAG, content);
                try {
                    // A null or empty body skips parsing and falls through to showLoading(false),
                    // which shows the keyword cloud with nothing fed to it rather than the error
                    // panel.
                    if (null != content && !"".equals(content)) {
                        JSONArray array = new JSONArray(content);
                        // For a body such as [{"key":"a"},{"key":"b"}] the loop builds ["a","b"];
                        // an empty array [] instead shows the error panel and returns early.
                        if (null != array && array.length() > 0) {
                            ArrayList<String> keyWords = new ArrayList<String>(array.length());
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = (JSONObject) array.get(i);
                                String keyWord = object.getString("key");
                                keyWords.add(keyWord);
                            }
                            addKeyWords(keyWords);
                        } else {
                            showLoading(false);
                            showNetWorkErrorHint();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on every other success path, including after a parse failure, so the spinner
                // never stays up after a response.
                showLoading(false);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Only the error's message is logged; the response content passed in is not used.
                CLog.i(TAG, error.getMessage());
                showLoading(false);
                showNetWorkErrorHint();
            }

        });
    }

    /**
     * Keywords are fed in response order before fonts and colors are set, and go2Show is called
     * last to start the display.
     */
    private void addKeyWords(ArrayList<String> keyWords) {
        for (int i = 0; i < keyWords.size(); i++) {
            keywordsFlow.feedKeyword(keyWords.get(i));
        }
        keywordsFlow.setFonts(fonts);
        keywordsFlow.setColors(colors);
        keywordsFlow.go2Show(1);
    }

    /**
     * The error panel is hidden in both branches, so a retry that shows the loading panel also
     * clears a previous error.
     */
    private void showLoading(boolean loading){
        if(loading){
            rlLoading.setVisibility(View.VISIBLE);
            rlLoadError.setVisibility(View.GONE);
            keywordsFlow.setVisibility(View.GONE);
        }else{
            rlLoading.setVisibility(View.GONE);
            rlLoadError.setVisibility(View.GONE);
            keywordsFlow.setVisibility(View.VISIBLE);
        }
        // Starts or stops the loading image to match the panel state.
        CommonUtils.showLoadingImage(loadingImage,loading);
    }

    private void showNetWorkErrorHint() {
        rlLoading.setVisibility(View.GONE);
        rlLoadError.setVisibility(View.VISIBLE);
        keywordsFlow.setVisibility(View.GONE);
    }

    private void initView() {
        rlLoading = (RelativeLayout) findViewById(R.id.network_loading);
        loadingImage = (ImageView) rlLoading.findViewById(R.id.loading_image);
        rlLoadError = (RelativeLayout) findViewById(R.id.network_load_error);
        etSearchKeyWord = (EditText) findViewById(R.id.et_search_key_word);
        btnSearch = (Button) findViewById(R.id.btn_search);
        keywordsFlow = (KeywordsFlow) findViewById(R.id.search_key_word);
        ivRemoveKeyWord = (ImageView) findViewById(R.id.iv_remove_key_word);
        btnRetryToRefresh = (Button) rlLoadError.findViewById(R.id.btn_retry);

        // The value is a long in milliseconds, 1.5 seconds here.
        keywordsFlow.setDuration(1500l);// 设置渐隐渐现的动画间隔时长
        keywordsFlow.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Analytics events are only sent when UmengCountUtils.isReleased is true; the same
                // check guards every event in this activity.
                if(UmengCountUtils.isReleased) {
                    MobclickAgent.onEvent(SearchKeyWordActivity.this, "HOT_KEY_WORD");
                }
                // 动画集合
                AnimationSet animationSet = new AnimationSet(true);
                // 尺寸动画
                animationSet.setInterpolator(new DecelerateInterpolator());// 插值
                Animation scalAnim = AnimationUtils.loadAnimation(SearchKeyWordActivity.this, R.anim.scale);
                animationSet.addAnimation(scalAnim);
                // The search is started from onAnimationEnd, so the results screen opens only
                // after the scale animation on the tapped word finishes.
                animationSet.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        String keyWord = ((TextView) v).getText().toString();
                        startSearchResultActivity(keyWord);
                    }
                });
                // 启动动画
                v.startAnimation(animationSet);

            }
        });

        etSearchKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text made only of spaces counts as non-empty here, so the clear icon shows even
                // though the search button would reject it after trimming.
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

        // Ad setup runs last, once all other views are bound.
        initAdView();
    }

    private void initAdView() {
        mGuessULikeView = (GuessULikeView) findViewById(R.id.guess_u_like_ad_00);
        // Without search-page ads the ad view is removed from layout with GONE rather than left as
        // empty space.
        if (AdControler.getInstance().hasAdsInSearchPage) {
            ArrayList<CommonADInfo> mAdsInSearchPage = AdControler.getInstance().mAdsInSearchPage;
            mGuessULikeView.setAd(mAdsInSearchPage);
        } else {
            mGuessULikeView.setVisibility(View.GONE);
        }
    }

    /**
     * Both the cloud taps and the search button arrive here; the keyboard is hidden first in every
     * case, even when the keyword is empty.
     */
    private void startSearchResultActivity(String keyWord) {
        cloaseSoftInput();
        if (!"".equals(keyWord)) {
            // Copying the keyword into the box also fires the text watcher, so the clear icon
            // becomes visible.
            etSearchKeyWord.setText(keyWord);
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("keyword", keyWord);
            // Request code 0 is passed, but onActivityResult checks only the result code.
            startActivityForResult(intent, 0);

        } else {
            // Reached when the box is empty or, after the button's trim, only blank.
            Toast.makeText(this, getString(R.string.search_activity_no_key_word), Toast.LENGTH_SHORT).show();
        }
    }

    private void cloaseSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the search box, so the box must be attached to a window when
        // this runs.
        imm.hideSoftInputFromWindow(etSearchKeyWord.getWindowToken(), 0);
        etSearchKeyWord.clearFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back: {
                finish();
                break;
            }
            case R.id.iv_remove_key_word: {
                // Setting empty text lets the text watcher hide the clear icon itself.
                etSearchKeyWord.setText("");
                break;
            }
            case R.id.btn_search: {
                // Trimming means "  shoes " is searched as "shoes", while "   " becomes "" and
                // only shows the toast.
                String keyWord = etSearchKeyWord.getText().toString().trim();
                startSearchResultActivity(keyWord);
                // The event is logged after startSearchResultActivity returns, including when the
                // keyword was empty and only the toast was shown.
                if(UmengCountUtils.isReleased) {
                    MobclickAgent.onEvent(this, "SEARCH_BUTTON");
                }
                break;
            }
            case R.id.btn_retry: {
                // Reloads the keyword list from the server; the loading panel replaces the error
                // panel straight away.
                request();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 20 is handled; any other code leaves the search box as it is.
        if (resultCode == 20) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The keyword returned under "resultKeyWord" replaces the box text, which also
                // updates the clear icon through the text watcher.
                String resultKeyWord = bundle.getString("resultKeyWord");
                etSearchKeyWord.setText(resultKeyWord);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CLog.i(TAG, "onResume");
        // When isReleased is false the flag is never cleared, so no event is sent and none is owed
        // later.
        if (isFirstCreate && UmengCountUtils.isReleased) {
            MobclickAgent.onEvent(this, "SEARCH_ENTRY_BUTTON");
            isFirstCreate = false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        CLog.i(TAG, "onPause");
    }
}
