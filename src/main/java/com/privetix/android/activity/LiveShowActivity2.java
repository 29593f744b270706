/*
 * Plays one video stream in a SurfaceView above a pinned-section list of comments for a live show,
 * and lets the user post comments or replies to them. onCreate builds the views, action bar and
 * listeners. initData then restores or creates the comment data, wires the list adapter and the
 * paging fetcher, and calls initMediaPlayer to hook a surface callback and the player listeners
 * onto the media player held by the application object. A 200 ms timer copies the playback
 * position into the seek bar and time labels. Playback state lives in mediaPlayer.currentStatus
 * and comment paging state in loadStatus, and many callbacks read and write both.
 */
package com.privetix.android.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter.LiveShowActListViewAdapter2;
import com.privetix.android.adapter.VideoDetailListViewAdapter;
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
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.util.NetworkUtil;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.MD5;
import com.privetix.android.tools.SoftKeyBoardUtils;
import com.privetix.android.view.MyActionBarView;
import com.privetix.android.view.PinnedSectionListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.Test;

/**
 * All click handling for the player controls, the notice board, the back-to-top button and the
 * comment button goes through the single onClick below, which dispatches on the view id.
 */
public class LiveShowActivity2 extends BaseSherlockActivity implements View.OnClickListener {
	private static final String TAG = "VideoDetailActivity2";
	/**
	 * Delay in milliseconds before the control bar hides itself after being shown or after
	 * playback starts.
	 */
	private static final long delayMillis = 2 * 1000;
	private PinnedSectionListView mPinnedSectionListView;

	/**
	 * Backs the list adapter; restored rows, fetched pages and newly posted comments are all added
	 * here, and it is copied into the saved instance state.
	 */
	private ObservableList<CommentInfo> mCommentList;

	/**
	 * Both tab caches are created empty in initData or restored there from the saved state, and
	 * onSaveInstanceState stores them again.
	 */
	private ArrayList<VideoInfo> tab1CacheList;
	private ArrayList<VideoInfo> tab2CacheList;

	private VideoInfo mTopVideoInfo;

	/**
	 * Comment paging state: 4 is set after every fetch response and is the only value that allows
	 * a new first load or load-more; requestComment sets 3 and the scroll listener sets 0, and the
	 * fetch handlers use it to choose between the in-list hints (3) and toasts (0).
	 */
	private int loadStatus = 4;
	private PageFetcher2 fetcher;
	private SurfaceView surfaceView;
	private RelativeLayout rlVideoLayout, rlCentralButton, rlControlButtom,
			rlPlayerView, rlComment;
	private ImageView ivCentralPlay, ivCentralPause, ivVideoFullScreen;
	private ProgressBar pbLoading;
	private TextView tvCurTime, tvTotalTime;
	private SeekBar mSeekBar;
	/**
	 * Kept in step by showBar and hideBar so that a tap on the surface can toggle between them.
	 */
	private boolean isShowingBar = true;
	/**
	 * Limits the network-error toast in onError to one per visit; onPause clears it so the toast
	 * can appear again after the activity resumes.
	 */
	private boolean hasPromptNetWorkUnConnected = false;
	/**
	 * Set at the end of initMediaPlayer; onPrepared starts or offers playback only once this is
	 * true.
	 */
	private boolean isAdvertisementFinish = false;
	/**
	 * Tells onPrepared whether to start playback at once or just show the play button.
	 */
	private boolean isActivityOnPause = false;
	private ImageButton ibtnBackToTop;

	/**
	 * Taken from the application object, so the same player can be driven by the full-screen
	 * activity; that is why its listeners are reattached through resetMediaPlayerHandler after
	 * returning and are cleared in onDestroy.
	 */
	PrivetixApplication.SingleTonMediaPlayer mediaPlayer;
	private Timer updateTimer;
	/**
	 * Created in initMediaPlayer; any message it receives reattaches that method's player
	 * listeners.
	 */
	private Handler resetMediaPlayerHandler;
	/**
	 * Order matters: the layout must be set before initView looks up views, mediaPlayer must be
	 * assigned before initData registers listeners on it, and initTimer polls that same player.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hasFragment and mPageName are base-class fields assigned here for this screen.
		hasFragment = false;
		mPageName = "LiveShowActivity2";
		Logger.i(TAG, "onCreate()");

		// 当前Activity出于前端时，屏幕保持亮的状态
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must come before initView, whose findViewById calls depend on this layout.
		setContentView(R.layout.activity_liveshow2);
		// Assigned before initData, because initMediaPlayer inside it sets listeners on this
		// player and the timer started next reads it.
		mediaPlayer = PrivetixApplication.getInstance().mediaPlayer;
		initView();
		initActionBar();
		setUpListener();
		initData(savedInstanceState);
		initTimer();
	}

	/**
	 * The observable comment list is copied into a plain ArrayList because putParcelableArrayList
	 * takes an ArrayList.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(TAG + ".tab1CacheList", tab1CacheList);
		outState.putParcelableArrayList(TAG + ".tab2CacheList", tab2CacheList);
		ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>();
		commentList.addAll(mCommentList);
		outState.putParcelableArrayList(TAG + ".mCommentList", commentList);
	}

	/**
	 * Routes the control views to onClick and adds the comment-box watcher and the list touch
	 * handler; it relies on initView having filled every field it touches.
	 */
	private void setUpListener() {
		ivCentralPlay.setOnClickListener(this);
		ivCentralPause.setOnClickListener(this);
		ivVideoFullScreen.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
		ibtnBackToTop.setOnClickListener(this);
		ibtnNoticeBoardCancle.setOnClickListener(this);
		ibtnBackToTop.setOnClickListener(this);
		ibtnNoticeBoardCancle.setOnClickListener(this);
		btnComment.setOnClickListener(this);

		// Enables the send button only while the trimmed text is non-empty; typing just spaces
		// leaves it disabled with the dimmed colour.
		etComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			String content;

			@Override
			public void afterTextChanged(Editable s) {
				content = s.toString().trim();
				if (TextUtils.isEmpty(content)) {
					btnComment.setTextColor(0xff66aada);
					btnComment.setEnabled(false);
				} else {
					btnComment.setTextColor(0xffffffff);
					btnComment.setEnabled(true);
				}
			}
		});

		// Detects a short tap on the list by comparing where the finger went down with where it
		// came up.
		mPinnedSectionListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mStartX = event.getX();
					mStartY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float detalX = event.getX() - mStartX;
					float detalY = event.getY() - mStartY;

					LiveShowActListViewAdapter2 adapter = (LiveShowActListViewAdapter2) mPinnedSectionListView
							.getAdapter();
					// 轻点列表（非评论内容）时取消回复状态
					if (!(v instanceof CheckedTextView)
							&& adapter.isCheckedComment()) {
						// Movement under 10 pixels on both axes counts as a tap; for example, a 4
						// px by 7 px drift cancels reply mode, while a 15 px drag that scrolls the
						// list does not.
						if (Math.abs(detalX) < 10 && Math.abs(detalY) < 10) {
							troggleToComment();
						}
					}
					break;
				}

				// Returning false leaves the event unconsumed, so the list still scrolls and
				// delivers item clicks.
				return false;
			}
		});
	}

	/**
	 * Leaves reply mode: it clears the text, restores the plain comment hint and button label,
	 * empties mReplyID, and uncheckes the selected comment row in the adapter.
	 */
	private void troggleToComment() {
		etComment.setText("");
		etComment.setHint(getString(R.string.video_detail_activity_comment_hint));
		btnComment.setText(getString(R.string.video_detail_activity_btn_comment));
		mReplyID = "";
		LiveShowActListViewAdapter2 adapter = (LiveShowActListViewAdapter2) mPinnedSectionListView
				.getAdapter();
		adapter.clearLastCheckedPos();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Hides the soft keyboard when a move or up event lands outside the focused EditText; web
	 * views are excluded by class name, and the event is always passed on to the superclass
	 * afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		View v = getCurrentFocus();
		if (v != null
				&& (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
				&& v instanceof EditText
				&& !v.getClass().getName().startsWith("android.webkit.")) {
			int[] scrcoords = new int[2];
			v.getLocationOnScreen(scrcoords);
			// Converts the raw screen point into the view's parent coordinates; with the view at
			// screen x 100, left 20 and a touch at raw x 50, x becomes 50 + 20 - 100 = -30, which
			// is left of 20, so the keyboard is hidden.
			float x = ev.getRawX() + v.getLeft() - scrcoords[0];
			float y = ev.getRawY() + v.getTop() - scrcoords[1];

			if (x < v.getLeft() || x > v.getRight() || y < v.getTop()
					|| y > v.getBottom())
				SoftKeyBoardUtils.hideSoftKeyBoard(this);
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Polls the player every 200 ms from the first run, and only when currentStatus is 3, the
	 * value that every start path sets.
	 */
	private void initTimer() {
		updateTimer = new Timer();
		updateTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (mediaPlayer.currentStatus == 3) {
					final int currentTime = mediaPlayer.getCurrentPosition();
					final int totalTime = mediaPlayer.getDuration();
					// The TimerTask runs on the timer thread, so the view updates are posted to
					// the UI thread with values read beforehand.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvCurTime.setText(getTimeFormat(currentTime));
							tvTotalTime.setText(getTimeFormat(totalTime));
							// A position of 30000 ms out of 120000 ms gives 0.25, which on a seek
							// bar with max 1000 sets progress 250.
							float percent = (float) currentTime / totalTime;
							int max = mSeekBar.getMax();
							mSeekBar.setProgress((int) (percent * max));
						}
					});
				}
			}
		}, 0, 200);
	}

	
	/**
	 * Read from the "LiveShowInfo" intent extra; its id becomes the cid in the comment fetch
	 * query.
	 */
	LiveShowInfo mLiveShowInfo = null;
	/**
	 * Runs from onCreate with the saved state and from onNewIntent with null, and each call builds
	 * a new adapter, a new fetcher and a new surface callback.
	 */
	private void initData(Bundle savedInstanceState) {

		mLiveShowInfo = getIntent().getParcelableExtra(
				"LiveShowInfo");

		mTopVideoInfo = new VideoInfo();
		// The video played is taken from Test.src and not from the intent's LiveShowInfo.
		mTopVideoInfo.flv = Test.src;

		mCommentList = new ObservableList<CommentInfo>();

		// With saved state, both tab caches and the comments are restored, so the list shows them
		// again without a new fetch.
		if (savedInstanceState != null) {

			tab1CacheList = savedInstanceState
					.getParcelableArrayList(TAG + ".tab1CacheList");
			tab2CacheList = savedInstanceState
					.getParcelableArrayList(TAG + ".tab2CacheList");

			ArrayList<CommentInfo> commendList = savedInstanceState
					.getParcelableArrayList(TAG + ".mCommentList");

			mCommentList.addAll(commendList);
		} else {
			tab1CacheList = new ArrayList<VideoInfo>();
			tab2CacheList = new ArrayList<VideoInfo>();

		}

		final LiveShowActListViewAdapter2 adapter = new LiveShowActListViewAdapter2(
				LiveShowActivity2.this, mCommentList);
		mPinnedSectionListView.setAdapter(adapter);
		mPinnedSectionListView.setDividerHeight(0);

		mPinnedSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Logger.i(TAG, "PinnedSectionListView onItemClick");
			}

		});

		// Opening the comment tab shows the input bar and starts the first page load only when no
		// comments are held and no fetch is running (loadStatus 4).
		adapter.setOnTab3ClickListener(new LiveShowActListViewAdapter2.tab3ClickListener() {

			@Override
			public void tab3Click() {
				Logger.i(TAG, "tab3CLick");
				rlComment.setVisibility(View.VISIBLE);
				mPinnedSectionListView.setDividerHeight(1);
				if (mCommentList.size() == 0 && loadStatus == 4) {
					loadStatus = 3;
					requestComment();
				}
				adapter.notifyDataSetChanged();

			}
		});

		// The retry button in the list goes straight to requestComment, which resets the adapter
		// to its loading state.
		adapter.setOnTab3RetryBtnClickListener(new LiveShowActListViewAdapter2.tab3RetryBtnClickListener() {

			@Override
			public void tab3RetryBtnClick() {
				requestComment();
			}
		});

		// The adapter reports the clicked comment row's new checked state: checked enters reply
		// mode for that comment, unchecked returns to a plain comment.
		adapter.setOnCommentContentClickListener(new VideoDetailListViewAdapter.commentContentClickListener() {

			@Override
			public void commentContentClick(CheckedTextView tvContent,
					int position) {
				etComment.setText("");
				if (tvContent.isChecked()) {
					etComment.requestFocus();
					SoftKeyBoardUtils.showSoftKeyBoard(LiveShowActivity2.this,
							etComment);

					// The list position is reduced by two to index mCommentList.
					CommentInfo commentInfo = mCommentList.get(position - 2);
					etComment.setHint(getString(R.string.video_detail_activity_reply)
							+ commentInfo.nick + ":");
					btnComment
							.setText(getString(R.string.video_detail_activity_reply));
					// comment() sends this id as replyID, which marks the post as a reply.
					mReplyID = commentInfo.id;

				} else {

					etComment
							.setHint(getString(R.string.video_detail_activity_comment_hint));
					btnComment
							.setText(getString(R.string.video_detail_activity_btn_comment));
					mReplyID = "";
				}

			}
		});

		// Handles load-more at the bottom of the list and the visibility of the back-to-top
		// button.
		mPinnedSectionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean isLastItemVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Logger.i(TAG, "onScrollStateChanged");
				// The next page is requested only when the last row is visible, scrolling has
				// stopped, no fetch is running and at least one comment is already loaded, so an
				// empty list never pages.
				if (isLastItemVisible && loadStatus == 4
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& mCommentList.size() > 0) {

					loadStatus = 0;
					fetcher.more(false);
				}

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int firstVisiblePosition = view.getFirstVisiblePosition();
					// The button appears once scrolling stops with the first visible position at 2
					// or more, and it is hidden while a scroll is in progress.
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// For example, rows 10 to 14 visible out of 15 gives 10 + 5 = 15, so the last row
				// counts as visible.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isLastItemVisible = true;
				} else {
					isLastItemVisible = false;
				}

			}
		});
		// The query embeds the live show id, so mLiveShowInfo must have come from the intent or
		// this line throws.
		String baseUrl = "http://www.videoportal.example/api/portalApp.php?action=getComment&key=YOUR_API_KEY&type=36&cid=" + mLiveShowInfo.getId();
		// fetch(false) loads the first page and more(false) the next one; both send their results
		// to fetcherResponseHandler.
		fetcher = new PageFetcher2(this, baseUrl);
		fetcher.registerObserver(fetcherResponseHandler);

		// Called last so that every view and the adapter exist before the surface callback can
		// start playback.
		initMediaPlayer(mTopVideoInfo);

	}

	/**
	 * Shows the spinner, hides the central button and zeroes both time labels.
	 */
	private void showLoadingVideo() {
		pbLoading.setVisibility(View.VISIBLE);
		rlCentralButton.setVisibility(View.GONE);
		tvCurTime.setText("00:00");
		tvTotalTime.setText("00:00");
	}

	/**
	 * The old surface callback is removed before initData adds a new one, so only one callback
	 * prepares the player when the surface is created.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.i(TAG, "onNewIntent()");
		setIntent(intent);

		showLoadingVideo();

		removeSurfaceHolderCallback();

		initData(null);

		// If the surface already exists, no new surfaceCreated event will arrive, so the new
		// callback is invoked by hand to load the video.
		if (mSurfaceHolder.getSurface() != null
				&& mSurfaceHolder.getSurface().isValid()) {
			mSurfaceHolderCallback.surfaceCreated(mSurfaceHolder);
		}
	}

	private void removeSurfaceHolderCallback() {

		mSurfaceHolder.removeCallback(mSurfaceHolderCallback);
	}

	/**
	 * Marks a first-page request (loadStatus 3), puts the adapter into its loading state and
	 * fetches the first page.
	 */
	private void requestComment() {
		loadStatus = 3;
		showLoading();
		fetcher.fetch(false);
	}

	/**
	 * The adapter's three hint states: neither flag set (loading), isLoadingError only, and
	 * isNoComment only; each helper sets both flags and redraws.
	 */
	private void showLoading() {
		LiveShowActListViewAdapter2 adapter = (LiveShowActListViewAdapter2) mPinnedSectionListView
				.getAdapter();

		adapter.isLoadingError = false;
		adapter.isNoComment = false;

		adapter.notifyDataSetChanged();
	}

	private void showNetWorkErrorHint() {
		LiveShowActListViewAdapter2 adapter = (LiveShowActListViewAdapter2) mPinnedSectionListView
				.getAdapter();

		adapter.isLoadingError = true;
		adapter.isNoComment = false;

		adapter.notifyDataSetChanged();
	}

	private void showNoCommentHint() {
		LiveShowActListViewAdapter2 adapter = (LiveShowActListViewAdapter2) mPinnedSectionListView
				.getAdapter();

		adapter.isLoadingError = false;
		adapter.isNoComment = true;

		adapter.notifyDataSetChanged();
	}

	

	/**
	 * Returns null for a null or empty array or when any element fails to parse; otherwise returns
	 * one CommentInfo per element, in array order.
	 */
	private ArrayList<CommentInfo> getCommentInfoFromJson(JSONArray array) {
		try {
			if (array == null || array.length() <= 0) {
				return null;
			}

			ArrayList<CommentInfo> list = new ArrayList<CommentInfo>(
					array.length());

			for (int i = 0; i < array.length(); i++) {
				CommentInfo info = new CommentInfo((JSONObject) array.get(i));

				list.add(info);
			}

			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces the action bar contents with a custom title view.
	 */
	private void initActionBar() {
		MyActionBarView customView =new MyActionBarView(this);
		customView.setTitle("直播");
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);

	}

	private SurfaceHolder mSurfaceHolder;
	private SurfaceHolderCallback mSurfaceHolderCallback;

	/**
	 * Ties one video to the surface lifecycle: the player is reset and prepared each time the
	 * surface is created, and playback itself starts later in onPrepared.
	 */
	private class SurfaceHolderCallback implements SurfaceHolder.Callback {
		private VideoInfo mVideoInfo;

		public SurfaceHolderCallback(VideoInfo videoInfo) {
			mVideoInfo = videoInfo;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Logger.i(TAG, "surfaceCreated");

			// 准备开始播放，准备完成后由MediaPlayer onPrepared()方法继续处理
			try {
				tvCurTime.setText("00:00");
				tvTotalTime.setText("00:00");
				mSeekBar.setProgress(0);

				// The reset must come first, since setDataSource is only accepted from the idle
				// state; after it the display, the source and the asynchronous prepare follow in
				// that order.
				mediaPlayer.reset();
				mediaPlayer.setDisplay(holder);
				mediaPlayer.setDataSource(mVideoInfo.flv);
				// currentStatus is 1 just before prepareAsync and 7 right after it returns, until
				// onPrepared sets 2.
				mediaPlayer.currentStatus = 1;
				mediaPlayer.prepareAsync();
				mediaPlayer.currentStatus = 7;
				// The start time is used by onPrepared to compute the load time that sendDelta
				// reports.
				mStartTime = System.currentTimeMillis();
				showProgressBar();
				showBar();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Logger.i(TAG, "surfaceChanged");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Logger.i(TAG, "surfaceDestroyed");
		}
	}

	/**
	 * The listeners are built as finals so resetMediaPlayerHandler can attach the same instances
	 * again after the full-screen screen has used the player.
	 */
	private void initMediaPlayer(final VideoInfo videoInfo) {
		mSurfaceHolder = surfaceView.getHolder();

		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mSurfaceHolderCallback = new SurfaceHolderCallback(videoInfo);

		// Adding the callback makes surfaceCreated run once the surface exists, which begins
		// loading the video.
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);

		// Stays disabled until startPlay or a finished seek enables it.
		mSeekBar.setEnabled(false);

		// 设置相应的回调方法

		final MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Logger.i(TAG, "OnPreparedListener");
				// Elapsed milliseconds from the last prepareAsync to this point.
				long delta = System.currentTimeMillis() - mStartTime;
				sendDelta(delta);

				// 准备完成
				mediaPlayer.currentStatus = 2;

				// Fits the surface to the video's aspect ratio before anything is drawn.
				int videoWidth = mediaPlayer.getVideoWidth();
				int videoHeight = mediaPlayer.getVideoHeight();
				resetVideoSize(videoWidth, videoHeight, rlVideoLayout,
						surfaceView);

				// If the activity is paused when preparation ends, playback is not started; the
				// spinner is hidden and the play button is offered instead.
				if (isAdvertisementFinish) {
					if (!isActivityOnPause) {
						startPlay();
					} else {
						hideProgressBar();
						showCentralPlayButton(true);
					}
				}
			}
		};

		// A buffering level of 40 percent on a seek bar with max 1000 sets the secondary progress
		// to 400.
		final MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				Logger.i(TAG, "onBufferingUpdate1:" + percent);
				mSeekBar.setSecondaryProgress((int) (percent / 100.0f * mSeekBar
						.getMax()));
			}
		};

		// On any error the UI is zeroed and the same source is reset and prepared again;
		// onPrepared then resumes as usual.
		final MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Logger.i(TAG, "onError(" + what + ", " + extra + ")");

				mSeekBar.setEnabled(false);
				tvCurTime.setText("00:00");
				mSeekBar.setProgress(0);

				if (!hasPromptNetWorkUnConnected) {
					hasPromptNetWorkUnConnected = true;
					showProgressBar();
					showBar();
					Toast.makeText(LiveShowActivity2.this,
							getString(R.string.network_unconnected),
							Toast.LENGTH_LONG).show();
				}

				// The spinner is shown again while the network is up, to signal that loading is
				// retried.
				if (NetworkUtil.isNetworkAvailable(LiveShowActivity2.this)) {
					pbLoading.setVisibility(View.VISIBLE);
				}

				try {
					mediaPlayer.reset();
					mediaPlayer.currentStatus = 0;
					mediaPlayer.setDataSource(videoInfo.flv);
					mediaPlayer.currentStatus = 1;
					mediaPlayer.prepareAsync();
					mediaPlayer.currentStatus = 7;
					mStartTime = System.currentTimeMillis();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// 返回true，表示已经处理当播放错误时，不会调用onCompletion方法。
				return true;
			}
		};
		// Rewinds to the start and shows the play button and the bar, so the next play begins from
		// zero.
		final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Logger.i(TAG, "onCompletion");
				// 回到初始状态
				mediaPlayer.seekTo(0);
				mSeekBar.setProgress(0);
				tvCurTime.setText(getTimeFormat(0L));

				showCentralPlayButton(true);
				showBar();
			}
		};

		// 701 and 702 are MediaPlayer's buffering-start and buffering-end info codes, which show
		// and hide the spinner.
		final MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Logger.i(TAG, "onInfo(" + what + ", " + extra + ")");
				if (what == 701) {
					showProgressBar();
				} else if (what == 702) {
					hideProgressBar();
				}
				return false;
			}
		};
		// A visible pause button means playback was running before the seek, so it is resumed;
		// otherwise the play button stays shown.
		final MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				Logger.i(TAG, "onSeekComplete");
				mSeekBar.setEnabled(true);
				rlCentralButton.setVisibility(View.VISIBLE);

				if (ivCentralPause.getVisibility() == View.VISIBLE) {
					showCentralPlayButton(false);
					mediaPlayer.start();
					mediaPlayer.currentStatus = 3;
				} else {
					showCentralPlayButton(true);
				}
				hideProgressBar();
				hideHandlerPostRunnable();
			}
		};

		mediaPlayer.setOnPreparedListener(onPreparedListener);
		mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
		mediaPlayer.setOnErrorListener(onErrorListener);
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		mediaPlayer.setOnInfoListener(onInfoListener);
		mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);

		// The handler is created on the UI thread, so the listeners are reattached there.
		resetMediaPlayerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mediaPlayer.setOnPreparedListener(onPreparedListener);
				mediaPlayer
						.setOnBufferingUpdateListener(onBufferingUpdateListener);
				mediaPlayer.setOnErrorListener(onErrorListener);
				mediaPlayer.setOnCompletionListener(onCompletionListener);
				mediaPlayer.setOnInfoListener(onInfoListener);
				mediaPlayer
						.setOnSeekCompleteListener(onSeekCompleteListener);
			}
		};

		// A user drag seeks straight to the matching time; with progress 250 of max 1000 and a
		// duration of 200000 ms, it seeks to 50000 ms and the label reads "00:50".
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 当用户进行Seek操作时，展示进度条。
				if (fromUser) {
					if (mediaPlayer.isPlaying()) {
						showProgressBar();
						rlCentralButton.setVisibility(View.GONE);
					}
					// Cancels any pending hide so the bar stays up while the user seeks;
					// onSeekComplete schedules the hide again.
					hideHanlerRemoveCallBack();
					float seekToProgress = (float) progress
							/ seekBar.getMax();
					tvCurTime.setText(getTimeFormat((long) (mediaPlayer
							.getDuration() * seekToProgress)));
					mediaPlayer.seekTo((int) (seekToProgress * mediaPlayer
							.getDuration()));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// The player area is as wide as the screen and one third as tall; a screen height of 1920
		// gives 640 pixels.
		PrivetixApplication.screenWidth = CommonUtils.getScreenWidthInPix(this);
		// 播放区域宽度为屏幕宽度，高度为屏幕高度的三分之一
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				PrivetixApplication.screenWidth,
				(int) (PrivetixApplication.screenHeight * 1.0f / 3));
		rlPlayerView.setLayoutParams(params);

		// Set last, so onPrepared only acts once every listener above has been attached.
		isAdvertisementFinish = true;
	}

	/**
	 * 上传视频加载耗时
	 * 
	 */
	private void sendDelta(long delta) {
		Logger.i(TAG, "delta:" + delta);
		// Sends the load time as "lt" and the platform tag "android" as "st".
		String url = PrivetixApplication.LOAD_TIME_URL;

		RequestParams params = new RequestParams();
		params.put("lt", String.valueOf(delta));
		params.put("st", "android");

		// The empty handler ignores the response.
		AsyncNetClient.get(url, params, new AsyncHttpResponseHandler() {
		});
	}

	/**
	 * Scales the surface to fill the layout without distortion: when the video is narrower than
	 * the layout it fills the height, otherwise it fills the width; nothing changes if either
	 * video dimension is zero.
	 */
	public void resetVideoSize(int videoWidth, int videoHeight,
			RelativeLayout videoLayout, SurfaceView surfaceView) {

		if (videoHeight > 0 && videoWidth > 0) {
			float ra1 = (float) videoWidth / videoHeight;
			int w = videoLayout.getWidth();
			int h = videoLayout.getHeight();
			float ra2 = (float) w / h;

			// A 1280x720 video in a 1080x600 layout (1.78 against 1.8) gets height 600 and width
			// 1066; in a 720x600 layout (1.2) it gets width 720 and height 720 * 720 / 1280 = 405.
			int height = (ra1 < ra2 ? h : w * videoHeight / videoWidth);
			int width = (int) (ra1 < ra2 ? h * ra1 : w);

			ViewGroup.LayoutParams params = surfaceView.getLayoutParams();

			params.width = width;
			params.height = height;
			surfaceView.setLayoutParams(params);
		}
	}

	/**
	 * Starts playback, jumps to the position brought back from the full-screen screen if there is
	 * one, and schedules the bar to hide.
	 */
	private void startPlay() {
		mSeekBar.setEnabled(true);
		mediaPlayer.start();
		if (currentPosition > 0) {
			mediaPlayer.seekTo(currentPosition);
		}
		mediaPlayer.currentStatus = 3;
		hideProgressBar();
		hideBarHandler.postDelayed(hideBarRunnable, delayMillis);
		showCentralPlayButton(false);
	}

	/**
	 * 展示获取数据之后，视频播放的控制条。loading show的情况下不显示播放按钮，因为不可用。
	 */
	void showBar() {
		// Rescheduling the hide first means each call shows the bar for another full delay.
		hideHandlerPostRunnable();
		// While the spinner is showing, the central buttons stay hidden.
		if (!pbLoading.isShown()) {
			rlCentralButton.setVisibility(View.VISIBLE);
		} else {
			rlCentralButton.setVisibility(View.GONE);
		}
		rlControlButtom.setVisibility(View.VISIBLE);
		isShowingBar = true;
	}

	/**
	 * 讲时间转换成规定的格式,eg：12:23来表示12分23秒
	 * 
	 */
	private String getTimeFormat(long time) {
		// Minutes and seconds are each padded to two digits; 743000 ms is 743 s, which gives 12
		// minutes and 23 seconds, or "12:23". Any formatting error falls back to "00:00".
		try {
			return MessageFormat.format("{0,number,00}:{1,number,00}",
					time / 1000 / 60, time / 1000 % 60);
		} catch (Exception e) {

		}
		return "00:00";
	}

	/**
	 * 控制播放按钮显示。
	 * 
	 * @param flag
	 *            ,==true表示显示播放按钮，==false表示显示暂停按钮。
	 */
	private void showCentralPlayButton(boolean flag) {
		if (flag) {
			ivCentralPause.setVisibility(View.INVISIBLE);
			ivCentralPlay.setVisibility(View.VISIBLE);
		} else {
			ivCentralPause.setVisibility(View.VISIBLE);
			ivCentralPlay.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides both the central buttons and the bottom controls; showBar is the counterpart.
	 */
	void hideBar() {
		rlCentralButton.setVisibility(View.GONE);
		rlControlButtom.setVisibility(View.GONE);
		isShowingBar = false;
	}

	/**
	 * 延时隐藏控制条
	 */
	private void hideHandlerPostRunnable() {
		// Removing the pending hide before posting keeps at most one hide queued, so the delay
		// always counts from the latest call.
		hideHanlerRemoveCallBack();
		hideBarHandler.postDelayed(hideBarRunnable, delayMillis);
	}

	private void hideHanlerRemoveCallBack() {
		hideBarHandler.removeCallbacks(hideBarRunnable);
	}

	private Runnable hideBarRunnable = new Runnable() {
		@Override
		public void run() {
			// 用户Seek时，可能为非播放状态，另外当Video播放完成时，也会处于非播放状态。
			if (mediaPlayer.isPlaying()) {
				Logger.i(TAG, "hideBarRunnable run hideBar");
				hideBar();
			}
		}
	};
	/**
	 * Set from the full-screen result; startPlay seeks to it when it is greater than zero.
	 */
	private int currentPosition;
	/**
	 * Created with the activity on the UI thread, so hideBarRunnable runs there.
	 */
	private Handler hideBarHandler = new Handler();

	private void showProgressBar() {
		pbLoading.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		pbLoading.setVisibility(View.GONE);
	}
	/**
	 * Set right after each prepareAsync and read in onPrepared.
	 */
	private long mStartTime;

	/**
	 * Must run after setContentView; every view field used later is filled here.
	 */
	private void initView() {
		rlPlayerView = (RelativeLayout) findViewById(R.id.rl_player_view2);
		rlVideoLayout = (RelativeLayout) findViewById(R.id.rl_video_layout);
		mPinnedSectionListView = (PinnedSectionListView) findViewById(R.id.pinned_section_listview_2);
		rlControlButtom = (RelativeLayout) findViewById(R.id.rl_control_buttom2);
		surfaceView = (SurfaceView) findViewById(R.id.video_surfaceview);
		rlCentralButton = (RelativeLayout) findViewById(R.id.rl_central_button2);
		ivCentralPlay = (ImageView) findViewById(R.id.iv_central_play2);
		ivCentralPause = (ImageView) findViewById(R.id.iv_central_pause2);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading2);
		tvCurTime = (TextView) findViewById(R.id.tv_cur_time2);
		tvTotalTime = (TextView) findViewById(R.id.tv_total_time2);
		mSeekBar = (SeekBar) findViewById(R.id.controler_seek2);
		ivVideoFullScreen = (ImageView) findViewById(R.id.iv_video_full_screen2);
		ibtnBackToTop = (ImageButton) findViewById(R.id.ibtn_back_to_top);

		rlNoticeBoard = (RelativeLayout) findViewById(R.id.rl_notice_board);
		ibtnNoticeBoardCancle = (ImageButton) findViewById(R.id.ibtn_notice_board_cancle);

		rlComment = (RelativeLayout) findViewById(R.id.rl_comment);
		etComment = (EditText) findViewById(R.id.et_comment);
		btnComment = (Button) findViewById(R.id.btn_comment);
	}

	/**
	 * A comment tap without a logged-in user opens the login screen with request code 200, and
	 * onActivityResult posts the comment after a successful login.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.ibtn_notice_board_cancle:
			rlNoticeBoard.setVisibility(View.GONE);
			break;
		case R.id.btn_comment:
			String content = etComment.getText().toString().trim();
			if (PrivetixApplication.loginUserInfo != null) {
				comment(this, content, mTopVideoInfo,
						PrivetixApplication.loginUserInfo, mReplyID,
						(LiveShowActListViewAdapter2)mPinnedSectionListView.getAdapter());
			} else {

				startLoginActivity(200);

			}
			break;
		case R.id.ibtn_back_to_top:

			mPinnedSectionListView.setSelection(0);
			ibtnBackToTop.setVisibility(View.GONE);
			break;
		case R.id.video_surfaceview:
			if (isShowingBar) {
				hideBar();
			} else {
				showBar();
			}
			break;

		case R.id.iv_central_play2:
			// Resumes from the current position, marks status 3 so the timer updates the UI, and
			// schedules the bar to hide.
			mediaPlayer.start();
			mediaPlayer.currentStatus = 3;

			hideHandlerPostRunnable();

			showCentralPlayButton(false);
			break;
		case R.id.iv_central_pause2:
			mediaPlayer.pause();
			mediaPlayer.currentStatus = 4;

			showCentralPlayButton(true);
			break;

		case R.id.iv_video_full_screen2:

			// Passes the video details, the current status and the position to the full-screen
			// screen, which returns them with result code 100.
			intent = new Intent(this, FullScreenVideoPlayActivity.class);

			intent.putExtra("flv", mTopVideoInfo.flv);
			intent.putExtra("title", mTopVideoInfo.title);
			intent.putExtra("videoIntroduction", mTopVideoInfo.adwords);
			intent.putExtra("quality", mTopVideoInfo.quality);
			intent.putExtra("infoFile", mTopVideoInfo.infoFile);

			intent.putExtra("mediaPlayerPreStatus", mediaPlayer.currentStatus);
			intent.putExtra("currentPosition", mediaPlayer.getCurrentPosition());

			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	private void startLoginActivity(int requestCode) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Validates the text, builds a token from three cookies, and posts the comment as JSON
	 * metadata; on success the returned comment goes to the top of the list and reply mode ends.
	 */
	private void comment(final Context context, String content, VideoInfo vInfo,
			UserInfo uInfo, final String replyID, final LiveShowActListViewAdapter2  adapter) {
		MobclickAgent.onEvent(context, "comment_btn_click_count");
		// The trimmed length must be between 4 and 500 characters; "abc" is rejected as too short
		// and a 501-character text as too long.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(
					this,
					getString(R.string.video_detail_activity_comment_empty),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (content.length() < 4) {
			Toast.makeText(
					this,
					getString(R.string.video_detail_activity_comment_too_short),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (content.length() > 500) {
			Toast.makeText(
					this,
					getString(R.string.video_detail_activity_comment_too_long),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String b = "";
		String at = "";
		String t = "";

		// b, at and t each keep their empty default when the matching cookie is absent.
		List<Cookie> cookies = AsyncNetClient.getCookies();
		for (Cookie cookie : cookies) {
			String name = cookie.getName().trim();
			if ("b".equals(name)) {
				b = cookie.getValue();
			} else if ("at".equals(name)) {
				at = cookie.getValue();
			} else if ("t".equals(name)) {
				t = cookie.getValue();
			}
		}

		JSONObject obj = new JSONObject();
		try {

			obj.put("cid", vInfo.id);
			obj.put("type", "2");
			obj.put("word_class", vInfo.tag);
			obj.put("bid", uInfo.bid);
			obj.put("sid", uInfo.sid);
			obj.put("comment", content);
			obj.put("asset_bid", vInfo.bid);
			obj.put("asset_gameid", vInfo.gameid);
			obj.put("nick", uInfo.nickname);
			// Only a non-empty reply id is sent; a null or empty id posts a top-level comment.
			if (!TextUtils.isEmpty(replyID)) {
				obj.put("replyID", replyID);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The token is the MD5 of the three cookie values joined in b, at, t order with a fixed
		// suffix, followed by "@V2".
		String atoken = MD5.getMD5((b + at + t + "YOUR_TOKEN_SALT").getBytes())
				+ "@V2";

		RequestParams params = new RequestParams();
		params.put("atoken", atoken);
		params.put("metadata", obj.toString());
		params.put("mobile", "1");
		params.put("appver",
				"a" + DeviceManager.getVersionName(context) + "");

		AsyncNetClient.post("https://www.videoportal.example/bus/comment/insert.php",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						Logger.i(TAG, content);
						if (!TextUtils.isEmpty(content)) {

							JSONObject obj;
							try {
								obj = new JSONObject(content);
								// Only code 0 counts as success; a missing code reads as -1 and
								// shows the server's msg instead.
								int code = obj.optInt("code", -1);
								if (code == 0) {

									if (TextUtils.isEmpty(replyID)) {
										Toast.makeText(
												context,
												getString(R.string.video_detail_activity_comment_success),
												Toast.LENGTH_SHORT).show();
									} else {
										// Clears the checked row in the adapter after a reply
										// succeeds.
										adapter.clearLastCheckedPos();
										Toast.makeText(
												context,
												getString(R.string.video_detail_activity_reply_success),
												Toast.LENGTH_SHORT).show();
									}

									CommentInfo commentInfo = new CommentInfo(
											obj.optJSONObject("data"));

									// Inserted at index 0 so the new comment appears first.
									mCommentList.add(0, commentInfo);

									etComment.setText("");
							
									etComment
											.setHint(getString(R.string.video_detail_activity_comment_hint));
									btnComment
											.setText(getString(R.string.video_detail_activity_btn_comment));
									mReplyID = "";
								} else {
									Toast.makeText(context,
											obj.optString("msg"),
											Toast.LENGTH_SHORT).show();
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
	 * Turns each fetched page into comments; every response, whether success or failure, ends with
	 * loadStatus back at 4 so paging can continue.
	 */
	private PageFetcher2.FetcherResponseHandler fetcherResponseHandler = new PageFetcher2.FetcherResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// An empty or null body adds nothing and shows no hint, but still resets loadStatus
			// below.
			if (content != null && !"".equals(content)) {
				ArrayList<CommentInfo> items = null;
				try {
					JSONObject object = new JSONObject(content);

					// A missing or JSON-null "list" is treated as an empty page.
					JSONArray array = object.isNull("list") ? null : object
							.getJSONArray("list");

					// An empty page means "no comments" on a first load (3) and "no more data" on
					// a load-more (0).
					if (array == null || array.length() <= 0) {
						// 判断是否为空
						if (loadStatus == 3) {
							showNoCommentHint();
						} else if (loadStatus == 0) {
							Toast.makeText(
									LiveShowActivity2.this,
									getString(R.string.loading_no_more_data),
									Toast.LENGTH_SHORT).show();
						}

					} else {
						items = getCommentInfoFromJson(array);

						if (items != null && items.size() > 0) {
							mCommentList.addAll(items);
						} else if (loadStatus == 3) {
							showNoCommentHint();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure shows the in-list error only on a first load; a failed
					// load-more shows nothing.
					if (loadStatus == 3) {
						showNetWorkErrorHint();
					}
				}
			}
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Network failure: the in-list error with retry on a first load, a toast on a
			// load-more.
			if (loadStatus == 3) {
				showNetWorkErrorHint();
			} else if (loadStatus == 0) {
				Toast.makeText(LiveShowActivity2.this,
						getResources().getString(R.string.netword_error),
						Toast.LENGTH_SHORT).show();
			}
			loadStatus = 4;
		}
	};

	/**
	 * Where the current touch on the list went down; used by the tap check in the touch listener.
	 */
	private float mStartX = 0.0f;
	private float mStartY = 0.0f;
	private RelativeLayout rlNoticeBoard;
	private ImageButton ibtnNoticeBoardCancle;

	private EditText etComment;
	private Button btnComment;
	/**
	 * Id of the comment being replied to, or empty for a new comment; it is null until first set,
	 * which comment() treats like empty.
	 */
	private String mReplyID;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 100 comes back from the full-screen screen with its position and status; 101
		// comes from the login screen.
		if (resultCode == 100) {
			// 从FullScreenVideoPlayActivity返回
			currentPosition = data.getExtras().getInt("currentPosition", 0);
			// The status defaults to 3 when the extra is missing; resetListener reattaches the
			// listeners through the handler.
			int preMediaPlayerStatus = data.getExtras().getInt(
					"mediaPlayerPreStatus", 3);
			resetListener(preMediaPlayerStatus);

		} else if (resultCode == 101) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int code = bundle.getInt("code");
				if (code == 0) {
					switch (requestCode) {
					// Request 200 was the comment attempt without a login, so the text still in
					// the box is posted now.
					case 200:// 未登录点击评论之后跳转到登陆界面，登陆成功之后重新评论
						String content = etComment.getText().toString().trim();

						comment(this, content, mTopVideoInfo,
								PrivetixApplication.loginUserInfo, mReplyID,
								(LiveShowActListViewAdapter2)mPinnedSectionListView.getAdapter());
						break;

					}

				}
			}

		}

	}

	// 全屏播放返回后，播放器的控制权回到本Activity
	private void resetListener(int preMediaPlayerStatus) {
		// 重新设置相应的回调方法
		resetMediaPlayerHandler.sendEmptyMessage(0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets onPrepared start playback directly again.
		isActivityOnPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		isActivityOnPause = true;

		// Only a playing player (status 3) is paused, and the play button and bar are shown so the
		// user can resume.
		if (mediaPlayer.currentStatus == 3) {
			pauseMediaPlayer();
		}
		// Allows the network-error toast to appear again after the activity returns.
		hasPromptNetWorkUnConnected = false;

	}

	/**
	 * Pauses, marks status 4, so the timer stops updating, and shows the play button with the bar.
	 */
	private void pauseMediaPlayer() {
		mediaPlayer.pause();
		mediaPlayer.currentStatus = 4;

		showCentralPlayButton(true);
		showBar();
	}

	/**
	 * Stops the polling timer first, then detaches every listener before resetting the player held
	 * by the application object, so no callback reaches this destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (updateTimer != null) {
			updateTimer.purge();
			updateTimer.cancel();
			updateTimer = null;
		}

		clearMediaPlayerListener(mediaPlayer);
		mediaPlayer.reset();
		
		mediaPlayer.currentStatus = 0;
	}

	/**
	 * Clears every listener that initMediaPlayer sets, plus the video-size listener.
	 */
	private void clearMediaPlayerListener(PrivetixApplication.SingleTonMediaPlayer mediaPlayer) {
		mediaPlayer.setOnBufferingUpdateListener(null);
		mediaPlayer.setOnCompletionListener(null);
		mediaPlayer.setOnErrorListener(null);
		mediaPlayer.setOnInfoListener(null);
		mediaPlayer.setOnPreparedListener(null);
		mediaPlayer.setOnSeekCompleteListener(null);
		mediaPlayer.setOnVideoSizeChangedListener(null);
	}

}
