/*
 * Runs a live-show screen: a pinned-section list whose adapter plays the stream and shows
 * comments, plus a comment bar for posting new comments or replies. Comment pages come from a
 * PageFetcher2 whose observer, fetcherResponseHandler, fills the shared ObservableList that the
 * adapter displays. loadStatus records whether a first-page load (3), a next-page load (0) or
 * nothing (4) is pending, so each response knows whether to replace, append or just report.
 * initView must run before setUpListener and initData, which use the looked-up views, and
 * lifecycle callbacks forward pause, resume, surface reset and teardown to the adapter's media
 * player.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter.LiveShowActListViewAdapter;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.entity.LiveShowInfo;
import com.privetix.android.entity.UserInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.http.PageFetcher2;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.SoftKeyBoardUtils;
import com.privetix.android.view.MyActionBarView;
import com.privetix.android.view.PinnedSectionListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.Test;

public class LiveShowActivity extends BaseSherlockActivity implements View.OnClickListener {

	/**
	 * The tag also prefixes the saved-state key written in onSaveInstanceState and read in
	 * initData, so both sides always use the same key.
	 */
	private static final String TAG = "VideoDetailActivity";

	private PinnedSectionListView mPinnedSectionListView;
	private ObservableList<CommentInfo> mCommentList;
	private VideoInfo videoInfo;

	/**
	 * 4 means no comment request is pending, 3 a first-page load or retry, and 0 a next-page load;
	 * starting at 4 lets the first tab click trigger a request.
	 */
	private int loadStatus = 4;
	private PageFetcher2 fetcher;
	private ImageButton ibtnBackToTop;
	private RelativeLayout rlComment;
	private EditText etComment;
	private Button btnComment;
	/**
	 * Id of the comment being replied to; empty means a plain comment, and comment() uses
	 * TextUtils.isEmpty, so the initial null counts as plain too.
	 */
	private String mReplyID;
	/**
	 * Touch-down coordinates on the list, compared on touch-up to tell a tap from a drag.
	 */
	private float mStartX = 0;
	private float mStartY = 0;
	LiveShowInfo mLiveShowInfo=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		mPageName = "LiveShowActivity";
		Logger.i(TAG, "onCreate");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_detail);
		initView();
		initActionBar();
		setUpListener();
		initData(savedInstanceState);
		// The comment bar is visible as soon as the screen opens, and each fetch response sets it
		// visible again.
		rlComment.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>();
		// putParcelableArrayList needs an ArrayList, so the observable list's contents are copied
		// into one.
		commentList.addAll(mCommentList);
		outState.putParcelableArrayList(TAG + ".mCommentList", commentList);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		// Hides the keyboard when an up or move touch lands outside the focused EditText; editors
		// belonging to android.webkit classes are skipped.
		if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
				&& v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
			int[] scrcoords = new int[2];
			v.getLocationOnScreen(scrcoords);
			// Moves the raw screen point into the view's parent coordinates: with the view at
			// screen x 100 and left 20, a raw x of 150 gives 150 + 20 - 100 = 70, which is then
			// checked against left and right.
			float x = ev.getRawX() + v.getLeft() - scrcoords[0];
			float y = ev.getRawY() + v.getTop() - scrcoords[1];
			if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
				SoftKeyBoardUtils.hideSoftKeyBoard(this);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Switches the comment bar back from reply mode to plain-comment mode and unchecks the comment
	 * the adapter had selected.
	 */
	private void troggleToComment(LiveShowActListViewAdapter adapter) {
		etComment.setText("");
		etComment.setHint(getString(R.string.video_detail_activity_comment_hint));
		btnComment.setText(getString(R.string.video_detail_activity_btn_comment));
		mReplyID = "";
		adapter.clearLastCheckedPos();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Also runs from onNewIntent, so every call builds a fresh list, adapter and fetcher.
	 */
	private void initData(Bundle savedInstanceState) {		
		
		// The launching intent must carry a LiveShowInfo extra, because its id builds the request
		// URL below and the payload in comment().
		mLiveShowInfo=getIntent().getParcelableExtra("LiveShowInfo");
		videoInfo=new VideoInfo();
		videoInfo.flv=Test.src;
		mCommentList = new ObservableList<CommentInfo>();
		// Restored comments appear at once, but the fetch at the end still runs with loadStatus 4,
		// so a non-empty first response replaces them.
		if (savedInstanceState != null) {
			ArrayList<CommentInfo> commendList = savedInstanceState
					.getParcelableArrayList(TAG + ".mCommentList");
			mCommentList.addAll(commendList);
		}

		final LiveShowActListViewAdapter adapter = new LiveShowActListViewAdapter(this,
				mCommentList, videoInfo.flv);
		mPinnedSectionListView.setAdapter(adapter);
		mPinnedSectionListView.setDividerHeight(0);
		adapter.setOnTab3ClickListener(new LiveShowActListViewAdapter.tab3ClickListener() {
			@Override
			public void tab3Click() {
				Logger.i(TAG, "tab3CLick");
				rlComment.setVisibility(View.VISIBLE);
				mPinnedSectionListView.setDividerHeight(1);
				// Only the first tab click with an empty list and nothing pending starts a load;
				// later clicks just redraw.
				if (mCommentList.size() == 0 && loadStatus == 4) {
					loadStatus = 3;
					requestComment();
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		adapter.setOnTab3RetryBtnClickListener(new LiveShowActListViewAdapter.tab3RetryBtnClickListener() {
			@Override
			public void tab3RetryBtnClick() {
				// Retry ignores loadStatus and always restarts a first-page load.
				requestComment();
			}
		});

		adapter.setOnCommentContentClickListener(new LiveShowActListViewAdapter.commentContentClickListener() {

			@Override
			public void commentContentClick(CheckedTextView tvContent, int position) {
				etComment.setText("");
				if (tvContent.isChecked()) {
					etComment.requestFocus();
					SoftKeyBoardUtils.showSoftKeyBoard(LiveShowActivity.this, etComment);
					// The adapter's positions run two ahead of the comment indexes, so position 2
					// is mCommentList.get(0).
					CommentInfo commentInfo = mCommentList.get(position - 2);
					etComment.setHint(getString(R.string.video_detail_activity_reply)
							+ commentInfo.nick + ":");
					btnComment.setText(getString(R.string.video_detail_activity_reply));
					// Storing the id puts the bar in reply mode; unchecking the comment in the
					// else branch clears it.
					mReplyID = commentInfo.id;
				} else {
					etComment.setHint(getString(R.string.video_detail_activity_comment_hint));
					btnComment.setText(getString(R.string.video_detail_activity_btn_comment));
					mReplyID = "";
				}

			}
		});

		mPinnedSectionListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private boolean isLastItemVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A next page is requested only when scrolling has stopped with the last row
				// showing, no load is pending and at least one comment is already listed.
				if (isLastItemVisible && loadStatus == 4
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& mCommentList.size() > 0) {
					loadStatus = 0;
					fetcher.more(false);
				}
				if (scrollState == SCROLL_STATE_IDLE) {
					int firstVisiblePosition = view.getFirstVisiblePosition();
					// The back-to-top button shows only while scrolling is idle and the first
					// visible row is at position 2 or beyond.
					if (firstVisiblePosition >= 2) {
						ibtnBackToTop.setVisibility(View.VISIBLE);
					} else {
						ibtnBackToTop.setVisibility(View.GONE);
					}
				} else {
					ibtnBackToTop.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// With first row 5, 6 rows visible and 11 in total, 5 + 6 = 11, so the last row
				// counts as visible.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isLastItemVisible = true;
				} else {
					isLastItemVisible = false;
				}
			}
		});
		
		// The comment query is tied to this live show by its id.
		String baseUrl="http://www.videosite.example/api/app.php?action=getComment&key=YOUR_API_KEY&type=36&cid="+mLiveShowInfo.getId();		
		fetcher = new PageFetcher2(this, baseUrl);
		// The observer is registered before the first fetch so that its response reaches
		// fetcherResponseHandler.
		fetcher.registerObserver(fetcherResponseHandler);
		// This fetch runs with loadStatus 4, so an empty or failed reply shows neither a hint nor
		// a toast.
		fetcher.fetch(false);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, because initData reads the LiveShowInfo extra from
		// getIntent().
		setIntent(intent);
		// The old adapter's player is stopped before initData replaces the adapter.
		stopMediaPlayer();
		initData(null);
	}

	private void stopMediaPlayer() {
		LiveShowActListViewAdapter adapter = (LiveShowActListViewAdapter) mPinnedSectionListView.getAdapter();
		if (adapter != null)
			adapter.stopMediaPlayer();
	}

	private void initActionBar() {
		MyActionBarView customView = new MyActionBarView(this);
		customView.setTitle("直播");
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);

	}

	private void requestComment() {
		// Marks a first-page load so fetcherResponseHandler replaces the list and shows hints
		// instead of toasts.
		loadStatus = 3;
		// Clears both hint flags so the adapter no longer shows an error or empty hint while
		// loading.
		showLoading();
		fetcher.fetch(false);
	}

	private ArrayList<CommentInfo> getCommentInfoFromJson(JSONArray array) {
		try {
			// Returns null for a null or empty array, and also when any element fails to parse, so
			// a partly parsed page is dropped whole.
			if (array != null && array.length() > 0) {
				ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>(array.length());
				for (int i = 0; i < array.length(); i++) {
					CommentInfo commentInfo = new CommentInfo((JSONObject) array.get(i));
					commentList.add(commentInfo);
				}
				return commentList;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * These three helpers set the adapter's error and no-comment flags so that at most one is on;
	 * showLoading turns both off.
	 */
	private void showLoading() {
		LiveShowActListViewAdapter adapter = (LiveShowActListViewAdapter) mPinnedSectionListView.getAdapter();
		adapter.isLoadingError = false;
		adapter.isNoComment = false;
		adapter.notifyDataSetChanged();
	}

	private void showNetWorkErrorHint() {
		LiveShowActListViewAdapter adapter = (LiveShowActListViewAdapter) mPinnedSectionListView.getAdapter();
		adapter.isLoadingError = true;
		adapter.isNoComment = false;
		adapter.notifyDataSetChanged();
	}

	private void showNoCommentHint() {
		LiveShowActListViewAdapter adapter = (LiveShowActListViewAdapter) mPinnedSectionListView.getAdapter();
		adapter.isNoComment = true;
		adapter.isLoadingError = false;
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		mPinnedSectionListView = (PinnedSectionListView) findViewById(R.id.pinned_section_listview_1);
		ibtnBackToTop = (ImageButton) findViewById(R.id.ibtn_back_to_top);
		rlComment = (RelativeLayout) findViewById(R.id.rl_comment);
		etComment = (EditText) findViewById(R.id.et_comment);
		btnComment = (Button) findViewById(R.id.btn_comment);

	}

	private void setUpListener() {
		ibtnBackToTop.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		etComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming keeps a whitespace-only entry from enabling the send button.
				String content = s.toString().trim();
				if (TextUtils.isEmpty(content)) {
					btnComment.setTextColor(0xff66aada);
					btnComment.setEnabled(false);
				} else {
					btnComment.setTextColor(0xffffffff);
					btnComment.setEnabled(true);
				}

			}
		});

		mPinnedSectionListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-up that moved under 10 pixels on both axes counts as a tap: down at
				// (100, 200) and up at (105, 207) gives deltas 5 and 7, so with a checked comment
				// it cancels reply mode.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mStartX = event.getX();
					mStartY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float detalX = event.getX() - mStartX;
					float detalY = event.getY() - mStartY;
					LiveShowActListViewAdapter adapter = (LiveShowActListViewAdapter) mPinnedSectionListView
							.getAdapter();
					if (!(v instanceof CheckedTextView) && adapter.isCheckedComment()) {
						if (Math.abs(detalX) < 10 && Math.abs(detalY) < 10) {
							troggleToComment(adapter);
						}
					}
					break;

				default:
					break;
				}
				// Returning false leaves scrolling and item clicks to the list itself.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_comment:
			String content = etComment.getText().toString().trim();
			// Without a logged-in user, login opens with request code 200, and onActivityResult
			// resends the current text once login reports success.
			if (PrivetixApplication.loginUserInfo != null) {
				comment(this, content, videoInfo, PrivetixApplication.loginUserInfo, mReplyID,
						(LiveShowActListViewAdapter) mPinnedSectionListView.getAdapter());
			} else {
				startLoginActivity(200);
			}
			break;
		case R.id.ibtn_back_to_top: {
			mPinnedSectionListView.setSelection(0);
			ibtnBackToTop.setVisibility(View.GONE);
		}
			break;
		default:
			break;
		}
	}

	private void startLoginActivity(int requestCode) {
		Intent intent = new Intent(LiveShowActivity.this, LoginActivity.class);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Validates the trimmed text, builds the metadata JSON and posts it; on a server code of 0 it
	 * prepends the returned comment and resets the bar to plain mode.
	 */
	private void comment(final Context context, String content, VideoInfo videoInfo, UserInfo userInfo,
                         final String replyID, final LiveShowActListViewAdapter adapter) {
		// The click is counted before validation, so rejected attempts are counted too.
		MobclickAgent.onEvent(context, "comment_btn_click_count");
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(LiveShowActivity.this, getString(R.string.video_detail_activity_comment_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Length must be 4 to 500 characters inclusive: "abc" is refused, "abcd" is sent.
		if (content.length() < 4) {
			Toast.makeText(LiveShowActivity.this, getString(R.string.video_detail_activity_comment_too_short),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (content.length() > 500) {
			Toast.makeText(LiveShowActivity.this, getString(R.string.video_detail_activity_comment_too_long),
					Toast.LENGTH_SHORT).show();
			return;
		}

		JSONObject obj = new JSONObject();
		try {
			obj.put("cid", mLiveShowInfo.getId());
			obj.put("type", "36");
			obj.put("word_class", "0");
			obj.put("bid", userInfo.bid);
			obj.put("sid", userInfo.sid);
			obj.put("comment", content);
			obj.put("asset_bid", userInfo.bid);
			obj.put("asset_gameid", "0");
			obj.put("nick", userInfo.nickname);
			// The reply target goes into the payload only in reply mode.
			if (!TextUtils.isEmpty(replyID)) {
				obj.put("replyID", replyID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String atoken = AsyncNetClient.getAtoken();
		RequestParams params = new RequestParams();
		params.put("atoken", atoken);
		params.put("metadata", obj.toString());
		params.put("mobile", "1");
		// The version name is sent with an "a" prefix.
		params.put("appver", "a" + DeviceManager.getVersionName(context));

		AsyncNetClient.post("https://www.videosite.example/bus/comment/insert.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						Logger.i(TAG, content);
						if (!TextUtils.isEmpty(content)) {
							try {
								JSONObject obj = new JSONObject(content);
								// A reply with no code reads as -1 and, like any non-zero code,
								// shows the server's msg text.
								int code = obj.optInt("code", -1);
								if (code == 0) {
									if (TextUtils.isEmpty(replyID)) {
										Toast.makeText(
												context,
												getString(R.string.video_detail_activity_comment_success),
												Toast.LENGTH_SHORT).show();
									} else {
										// After a successful reply the checked comment in the
										// adapter is cleared.
										adapter.clearLastCheckedPos();
										Toast.makeText(context,
												getString(R.string.video_detail_activity_reply_success),
												Toast.LENGTH_SHORT).show();
									}
									CommentInfo commentInfo = new CommentInfo(obj.optJSONObject("data"));
									// The new comment goes in at index 0, putting it at the top of
									// the list.
									mCommentList.add(0, commentInfo);

									etComment.setText("");
									etComment.setHint(getString(R.string.video_detail_activity_comment_hint));
									btnComment.setText(getString(R.string.video_detail_activity_btn_comment));
									mReplyID = "";
								} else {
									Toast.makeText(context, obj.optString("msg"), Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Handles every page response: it replaces the list unless a next page (loadStatus 0) is
	 * loading, and it always returns loadStatus to 4 and shows the comment bar.
	 */
	private PageFetcher2.FetcherResponseHandler fetcherResponseHandler = new PageFetcher2.FetcherResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// An empty body changes no data but still resets loadStatus below.
			if (null == content || "".equals(content)) {

			} else {
				try {
					JSONObject object = new JSONObject(content);
					JSONArray array = object.isNull("list") ? null : object.getJSONArray("list");
					if (array != null && array.length() > 0) {
						ArrayList<CommentInfo> items = getCommentInfoFromJson(array);
						if (items != null && items.size() > 0) {
							// With loadStatus 3 or 4 the list is cleared and refilled; with 0 the
							// items are appended.
							if (loadStatus != 0) {
								mCommentList.clear();
							}
							mCommentList.addAll(items);
						} else {
							if (loadStatus == 3) {
								showNoCommentHint();
							}
						}
					} else {
						if (loadStatus == 3) {
							showNoCommentHint();
						} else if (loadStatus == 0) {
							Toast.makeText(LiveShowActivity.this, getString(R.string.loading_no_more_data),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse errors show the error hint only for a first-page load; other loads
					// fail silently.
					if (loadStatus == 3) {
						showNetWorkErrorHint();
					}
				}

			}
			loadStatus = 4;
			rlComment.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// A failed first-page load shows the error hint, a failed next page shows a toast, and
			// a failed background fetch (status 4) shows nothing.
			if (loadStatus == 3) {
				showNetWorkErrorHint();
			} else {
				if (loadStatus == 0) {
					Toast.makeText(LiveShowActivity.this,
							LiveShowActivity.this.getResources().getString(R.string.netword_error), Toast.LENGTH_SHORT)
							.show();
				}
			}
			loadStatus = 4;
			rlComment.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume()");
		LiveShowActListViewAdapter adapter = (LiveShowActListViewAdapter) mPinnedSectionListView.getAdapter();
		if (adapter != null) {
			// The adapter reads this flag to know whether the screen is in the foreground.
			adapter.isActivityOnPause = false;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause()");
		// The player is paused before the adapter is flagged as paused.
		pauseMediaPlayer();
		LiveShowActListViewAdapter adapter = (LiveShowActListViewAdapter) mPinnedSectionListView.getAdapter();
		if (adapter != null) {
			adapter.isActivityOnPause = true;
		}
	}

	private void pauseMediaPlayer() {
		LiveShowActListViewAdapter adapter = (LiveShowActListViewAdapter) mPinnedSectionListView.getAdapter();
		if (adapter != null)
			adapter.pauseMediaPlayer();
	}

	private void resetSurface(int preMediaPlayerStatus) {
		LiveShowActListViewAdapter adapter = (LiveShowActListViewAdapter) mPinnedSectionListView.getAdapter();
		if (adapter != null) {
			adapter.resetSuface(preMediaPlayerStatus);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.i(TAG, "onRestart()");
		LiveShowActListViewAdapter adapter = (LiveShowActListViewAdapter) mPinnedSectionListView.getAdapter();
		if (adapter != null) {
			// On return from another screen the adapter rebuilds its surface with status 3, the
			// same default used in onActivityResult when no status extra is present.
			adapter.resetSuface(3);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 brings back a player status for the surface; result 101 is a login result,
		// and only code 0 with request 200 resends the comment.
		if (resultCode == 100) {
			Bundle bundle = data.getExtras();
			int preMediaPlayerStatus = bundle.getInt("mediaPlayerPreStatus", 3);
			resetSurface(preMediaPlayerStatus);
		} else if (resultCode == 101) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int code = bundle.getInt("code");
				if (code == 0) {
					switch (requestCode) {
					case 200:
						String content = etComment.getText().toString().trim();
						comment(this, content, videoInfo, PrivetixApplication.loginUserInfo,
								mReplyID, (LiveShowActListViewAdapter) mPinnedSectionListView.getAdapter());
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are cleared before the player is stopped.
		clearMediaPlayerListener();
		stopMediaPlayer();
	}

	private void clearMediaPlayerListener() {
		LiveShowActListViewAdapter adapter = (LiveShowActListViewAdapter) mPinnedSectionListView.getAdapter();
		if (adapter != null) {
			adapter.clearMediaPlayerListener();
		}
	}
}
