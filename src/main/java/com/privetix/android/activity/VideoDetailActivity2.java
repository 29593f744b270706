/*
 * Video detail screen: the clip plays in a SurfaceView at the top, and a pinned-section list below
 * shows related videos or comments, with a comment box and a follow action. The player is the
 * application-wide SingleTonMediaPlayer. This activity attaches its listeners in onCreate, hands
 * the player to the full-screen page, and reattaches them on result 100. In onDestroy it clears
 * them and resets the player. mediaPlayer.currentStatus is written next to each player call and
 * read by the progress loop, onPause and the full-screen hand-off. A Handler runs two messages: a
 * 500 ms progress tick and a delayed hiding of the controls.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailAdapter;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.entity.UserInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.net.ArrayHttpHelper;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.view.MyActionBarView;
import com.privetix.android.view.PinnedSectionListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频详情页（4.0以下系统）：SurfaceView播放器在列表上方，列表为作者信息、相关视频和评论
 */
public class VideoDetailActivity2 extends BaseSherlockActivity2 implements View.OnClickListener, SurfaceHolder.Callback,
		SeekBar.OnSeekBarChangeListener, ArrayHttpHelper.ArrayResponseCallback, Handler.Callback {
	private static final String TAG = "VideoDetailActivity2";
	/**
	 * MSG_UPDATE_PROGRESS reschedules itself only while currentStatus is 3. MSG_HIDE_CONTROLS
	 * fires 2 s after the latest hideControlsLater call.
	 */
	private static final int MSG_UPDATE_PROGRESS = 1;
	private static final int MSG_HIDE_CONTROLS = 2;

	private VideoInfo videoInfo;
	// 列表
	PinnedSectionListView listView;
	ImageButton backToTopButton;
	/**
	 * The adapter is built over this list. showTab clears it on each visit to the related tab and
	 * refills it from tab2VideoList when that cache has entries.
	 */
	ObservableList2<VideoInfo> videoList;
	/**
	 * Filled page by page in onSuccess, with each new comment added at index 0 after a successful
	 * post.
	 */
	ObservableList2<CommentInfo> commentList;
	ArrayList<VideoInfo> tab1VideoList;
	/**
	 * Cache for the related tab: showTab reuses it when it is not empty instead of sending a new
	 * request.
	 */
	ArrayList<VideoInfo> tab2VideoList;
	// 0表示正在加载更多，3表示正在加载，4表示加载完毕可以继续加载
	int loadState = 4;
	/**
	 * initData and showTab set loadState to 3 just before calling setChecked(false) on it. Its
	 * answers come back to this activity's onSuccess and onFailure.
	 */
	ArrayHttpHelper commentRequest;
	float touchDownX = 0, touchDownY = 0;
	// 评论输入
	private RelativeLayout commentLayout;
	EditText commentEdit;
	Button commentButton;
	/**
	 * An empty value means a plain comment. Otherwise postComment sends it as "replyID"; a
	 * successful post and cancelReply both clear it.
	 */
	String replyToId = "";
	View addIdolView;
	// 播放器
	PrivetixApplication.SingleTonMediaPlayer mediaPlayer;
	private SurfaceView surfaceView;
	RelativeLayout videoLayout;
	private View centralButtonLayout;
	private View controlLayout;
	private View playButton;
	// 暂停按钮，播放中可见
	View playControlLayout;
	private ProgressBar loadingView;
	View retryView;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	int containerWidth;
	int containerHeight;
	/**
	 * Wall-clock milliseconds at which prepareVideo issued prepareAsync.
	 */
	long prepareStartTime;
	boolean hasError = false;
	/**
	 * isActive runs from onCreate to onDestroy, and isPaused from onPause to onResume.
	 */
	boolean isActive = false;
	boolean isPaused = false;
	// 从全屏页面返回时的播放位置
	private int resumePosition = 0;
	/**
	 * Created while the activity is being built on the main thread, so its messages run there and
	 * reach handleMessage.
	 */
	private Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate");
		// Keeps the screen on for as long as this window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_detail2);
		this.umengPageDisabled = false;
		pageName = TAG;
		mediaPlayer = PrivetixApplication.getInstance().mediaPlayer;
		isActive = true;
		bindViews();
		initActionBar();
		bindListeners();
		initData();
		// The surface callback is added last, so surfaceCreated, which calls prepareVideo, runs
		// only after initData has set videoInfo. The push-buffer type is needed for video on older
		// Android releases; newer ones ignore it.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(this);
	}

	private void bindViews() {
		videoLayout = (RelativeLayout) findViewById(R.id.rl_video_layout);
		surfaceView = (SurfaceView) findViewById(R.id.video_surfaceview);
		centralButtonLayout = findViewById(R.id.rl_central_button2);
		controlLayout = findViewById(R.id.rl_control_buttom2);
		playButton = findViewById(R.id.iv_central_play2);
		playControlLayout = findViewById(R.id.iv_central_pause2);
		loadingView = (ProgressBar) findViewById(R.id.pb_loading2);
		retryView = findViewById(R.id.tv_video_retry);
		seekBar = (SeekBar) findViewById(R.id.controler_seek2);
		currentTimeText = (TextView) findViewById(R.id.tv_cur_time2);
		totalTimeText = (TextView) findViewById(R.id.tv_total_time2);
		listView = (PinnedSectionListView) findViewById(R.id.pinned_section_listview_1);
		backToTopButton = (ImageButton) findViewById(R.id.ibtn_back_to_top);
		commentLayout = (RelativeLayout) findViewById(R.id.rl_comment);
		commentEdit = (EditText) findViewById(R.id.et_comment);
		commentButton = (Button) findViewById(R.id.btn_comment);
		// 播放区域宽度为屏幕宽度，高度为宽度的9/16
		containerWidth = ScreenUtil.getScreenWidth(this);
		// Example: a 720 px wide screen gives a 405 px tall player.
		containerHeight = containerWidth * 9 / 16;
		findViewById(R.id.rl_player_view2).setLayoutParams(new LinearLayout.LayoutParams(containerWidth, containerHeight));
	}

	private void initActionBar() {
		MyActionBarView titleView = new MyActionBarView(this);
		// The intent's extras must hold a "VideoInfo" parcelable; initData reads the same extra
		// again.
		VideoInfo info = (VideoInfo) getIntent().getExtras().getParcelable("VideoInfo");
		titleView.setTitle(info.title);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(titleView);
	}

	private void bindListeners() {
		playButton.setOnClickListener(this);
		playControlLayout.setOnClickListener(this);
		findViewById(R.id.iv_video_full_screen2).setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		retryView.setOnClickListener(this);
		backToTopButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		commentEdit.addTextChangedListener(new CommentTextWatcher2(this));
		listView.setOnTouchListener(new VideoTouchListener(this));
		listView.setOnScrollListener(new ListScrollListener(this));
		setPlayerListeners();
	}

	private void setPlayerListeners() {
		mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
		mediaPlayer.setOnBufferingUpdateListener(new PlayerBufferingListener(this));
		mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
		mediaPlayer.setOnInfoListener(new PlayerInfoListener(this));
		mediaPlayer.setOnSeekCompleteListener(new PlayerSeekListener(this));
	}

	private void initData() {
		videoInfo = (VideoInfo) getIntent().getExtras().getParcelable("VideoInfo");
		// The error listener is set here rather than in setPlayerListeners because it needs
		// videoInfo; onActivityResult sets both.
		mediaPlayer.setOnErrorListener(new PlayerErrorListener(this, videoInfo));
		// Fresh lists and a fresh adapter on each call, so a video opened through onNewIntent
		// starts with empty tabs.
		videoList = new ObservableList2<VideoInfo>();
		commentList = new ObservableList2<CommentInfo>();
		tab1VideoList = new ArrayList<VideoInfo>();
		tab2VideoList = new ArrayList<VideoInfo>();
		replyToId = "";
		VideoDetailAdapter adapter = new VideoDetailAdapter(this, videoList, commentList, videoInfo);
		adapter.setAddIdolListener(new AddIdolClickListener2(this));
		adapter.setCommentCheckedListener(new ReplyCheckListener(this));
		listView.setAdapter(adapter);
		listView.setDividerHeight(1);
		commentLayout.setVisibility(View.VISIBLE);
		// The request is rebuilt with the current video id, so a new video loads its own comments.
		commentRequest = new ArrayHttpHelper(this, "http://www.videosite.example/api/videoApp.php?action=getComment&key=YOUR_API_KEY&type=2&cid=" + videoInfo.id);
		commentRequest.setCallback(this);
		loadState = 3;
		commentRequest.setChecked(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so that getIntent in initActionBar and initData returns the
		// new video.
		setIntent(intent);
		initActionBar();
		initData();
		// Clears any position brought back from full screen, so the new video starts at 0.
		resumePosition = 0;
		// The activity is reused here, so playback is started directly instead of waiting for
		// surfaceCreated.
		prepareVideo();
	}

	// ---------------------- 播放器 ----------------------
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug(TAG, "surfaceCreated");
		// The display is attached before preparing, so decoded frames have a surface to draw on.
		mediaPlayer.setDisplay(holder);
		prepareVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.debug(TAG, "surfaceDestroyed");
	}

	private void prepareVideo() {
		seekBar.setEnabled(false);
		seekBar.setProgress(0);
		currentTimeText.setText("00:00");
		totalTimeText.setText("00:00");
		retryView.setVisibility(View.GONE);
		showLoading();
		showControls();
		try {
			// reset returns the player to idle, which allows setDataSource whatever state an
			// earlier video left it in.
			mediaPlayer.reset();
			mediaPlayer.currentStatus = 0;
			mediaPlayer.setDataSource(videoInfo.videoUrl);
			mediaPlayer.currentStatus = 1;
			// Returns at once; preparing finishes later, through the OnPreparedListener set in
			// setPlayerListeners.
			mediaPlayer.prepareAsync();
			mediaPlayer.currentStatus = 7;
			prepareStartTime = System.currentTimeMillis();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			showPrepareFailed();
		} catch (SecurityException e) {
			e.printStackTrace();
			showPrepareFailed();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			showPrepareFailed();
		} catch (IOException e) {
			e.printStackTrace();
			showPrepareFailed();
		}
	}

	private void showPrepareFailed() {
		hideLoading();
		retryView.setVisibility(View.VISIBLE);
	}

	void startPlay() {
		hasError = false;
		retryView.setVisibility(View.GONE);
		seekBar.setEnabled(true);
		mediaPlayer.start();
		// The position from full screen is applied once, after start. For example, 42000 seeks to
		// 0:42, and the reset to 0 makes a later retry start from the beginning.
		if (resumePosition > 0) {
			mediaPlayer.seekTo(resumePosition);
			resumePosition = 0;
		}
		mediaPlayer.currentStatus = 3;
		hideLoading();
		showPlayButton(false);
		startProgressUpdate();
		hideControlsLater();
	}

	/**
	 * 按视频宽高比把SurfaceView缩放到容器内
	 */
	void resizeVideo(int videoWidth, int videoHeight, int width, int height) {
		// Zero or negative video sizes leave the SurfaceView as it is.
		if (videoWidth > 0 && videoHeight > 0) {
			float videoRatio = (float) videoWidth / videoHeight;
			float containerRatio = (float) width / height;
			ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
			// Fits by the narrower side. In a 720x405 box, a 640x480 video (ratio 1.33 < 1.78)
			// becomes 540x405, and a 1920x800 video (2.4) becomes 720x300.
			params.width = videoRatio < containerRatio ? (int) (height * videoRatio) : width;
			params.height = videoRatio < containerRatio ? height : width * videoHeight / videoWidth;
			surfaceView.setLayoutParams(params);
		}
	}

	void showControls() {
		controlLayout.setVisibility(View.VISIBLE);
		// The central play/pause stays hidden while the spinner is up, so the two never overlap.
		centralButtonLayout.setVisibility(loadingView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		hideControlsLater();
	}

	private void hideControlsLater() {
		// Removing first leaves a single pending hide, timed from the latest call.
		handler.removeMessages(MSG_HIDE_CONTROLS);
		handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 2000);
	}

	void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		centralButtonLayout.setVisibility(View.GONE);
	}

	void hideLoading() {
		loadingView.setVisibility(View.GONE);
		// The central button comes back only if the control bar is showing; otherwise it stays
		// hidden.
		if (controlLayout.getVisibility() == View.VISIBLE) {
			centralButtonLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param showPlay true显示播放按钮，false显示暂停按钮
	 */
	private void showPlayButton(boolean showPlay) {
		playButton.setVisibility(showPlay ? View.VISIBLE : View.GONE);
		playControlLayout.setVisibility(showPlay ? View.GONE : View.VISIBLE);
	}

	/**
	 * Static package-level entry to the private showPlayButton. access$4400, access$5300 and
	 * access$4500 below do the same for formatTime, reportLoadTime and parseVideoList.
	 */
	static void access$4800(VideoDetailActivity2 activity, boolean showPlay) {
		activity.showPlayButton(showPlay);
	}

	void startProgressUpdate() {
		// Removing before sending keeps exactly one progress chain running.
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPDATE_PROGRESS:
			// The loop stops by itself once the status leaves 3, for example on pause (4);
			// startProgressUpdate starts it again.
			if (mediaPlayer.currentStatus == 3) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				currentTimeText.setText(formatTime(position));
				totalTimeText.setText(formatTime(duration));
				if (duration > 0) {
					// Example: 30000 ms of 120000 with a max of 1000 sets progress to 250. A zero
					// duration leaves the bar untouched.
					seekBar.setProgress((int) ((float) position / duration * seekBar.getMax()));
				}
				handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
			}
			return true;
		case MSG_HIDE_CONTROLS:
			// 只有播放中才隐藏控制条
			if (mediaPlayer.isPlaying()) {
				controlLayout.setVisibility(View.GONE);
				centralButtonLayout.setVisibility(View.GONE);
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * 毫秒转成“分:秒”，例如83000为01:23
	 */
	private String formatTime(long time) {
		// Minutes are not wrapped into hours, so 3723000 gives 62:03.
		return MessageFormat.format("{0,number,00}:{1,number,00}", time / 1000 / 60, time / 1000 % 60);
	}

	static String access$4400(VideoDetailActivity2 activity, long time) {
		return activity.formatTime(time);
	}

	/**
	 * 上传视频加载耗时
	 */
	private void reportLoadTime(long time) {
		Logger.debug(TAG, "load time:" + time);
		RequestParams params = new RequestParams();
		// The reply is ignored: the handler has no overrides.
		params.put("lt", String.valueOf(time));
		params.put("st", "android");
		HttpClient2.get(PrivetixApplication.LOAD_TIME_URL, params, new AsyncHttpResponseHandler());
	}

	static void access$5300(VideoDetailActivity2 activity, long time) {
		activity.reportLoadTime(time);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Only drags by the user seek. The setProgress calls in handleMessage come with fromUser
		// false, so they do not loop back into seekTo.
		if (fromUser) {
			if (mediaPlayer.isPlaying()) {
				showLoading();
			}
			handler.removeMessages(MSG_HIDE_CONTROLS);
			// Maps bar position to time. For example, 50 of 100 on a 200000 ms video seeks to
			// 100000.
			int position = (int) ((float) progress / bar.getMax() * mediaPlayer.getDuration());
			currentTimeText.setText(formatTime(position));
			mediaPlayer.seekTo(position);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}

	// ---------------------- 列表 ----------------------
	/**
	 * 切换列表：2为相关视频，3为评论。已有数据时直接显示，否则请求
	 */
	public void showTab(int type) {
		VideoDetailAdapter adapter = (VideoDetailAdapter) listView.getAdapter();
		if (type == 3) {
			commentLayout.setVisibility(View.VISIBLE);
			listView.setDividerHeight(1);
			// Comments are requested only when none are loaded and no load is running; otherwise
			// the adapter just redraws what it has.
			if (commentList.size() == 0 && loadState == 4) {
				loadState = 3;
				resetAdapterFlags();
				commentRequest.setChecked(false);
			}
		} else {
			commentLayout.setVisibility(View.GONE);
			listView.setDividerHeight(0);
			// The visible list is emptied on each visit. With no cache and a load still running,
			// it stays empty until that load's handler fills it.
			videoList.clear();
			if (tab2VideoList.size() > 0) {
				videoList.addAll(tab2VideoList);
			} else if (loadState == 4) {
				loadState = 3;
				resetAdapterFlags();
				String url = "http://www.videosite.example/api/videoApp_action-xifenAssetRelative_cid-" + videoInfo.id + "_gameid-" + videoInfo.gameId + ".html";
				Logger.debug(TAG, url);
				HttpClient2.get(url, null, new VideoListResponseHandler2(this));
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns null for a null or empty array, or if any element fails to parse, in which case the
	 * items already parsed are dropped. Callers must handle null.
	 */
	private ArrayList<VideoInfo> parseVideoList(JSONArray array) {
		try {
			if (array != null && array.length() > 0) {
				ArrayList<VideoInfo> list = new ArrayList<VideoInfo>(array.length());
				for (int i = 0; i < array.length(); i++) {
					list.add(new VideoInfo(array.getJSONObject(i)));
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	static ArrayList<VideoInfo> access$4500(VideoDetailActivity2 activity, JSONArray array) {
		return activity.parseVideoList(array);
	}

	/**
	 * resetAdapterFlags clears both flags before a load, setAdapterError marks a failed first
	 * load, and setAdapterEmpty marks an empty one. Each redraws the list.
	 */
	private void resetAdapterFlags() {
		VideoDetailAdapter adapter = (VideoDetailAdapter) listView.getAdapter();
		adapter.networkError = false;
		adapter.noComments = false;
		adapter.notifyDataSetChanged();
	}

	private void setAdapterError() {
		VideoDetailAdapter adapter = (VideoDetailAdapter) listView.getAdapter();
		adapter.networkError = true;
		adapter.noComments = false;
		adapter.notifyDataSetChanged();
	}

	void setAdapterEmpty() {
		VideoDetailAdapter adapter = (VideoDetailAdapter) listView.getAdapter();
		adapter.networkError = false;
		adapter.noComments = true;
		adapter.notifyDataSetChanged();
	}

	// 评论列表的返回
	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				// A missing or null "list" is handled the same as an empty one.
				JSONArray array = json.isNull("list") ? null : json.getJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						commentList.add(new CommentInfo(array.getJSONObject(i)));
					}
				} else if (loadState == 3) {
					setAdapterEmpty();
				} else if (loadState == 0) {
					Toast.makeText(this, getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Always back to 4, even after a JSON error, so showTab can start a new load.
		loadState = 4;
	}

	@Override
	public void onFailure(Throwable throwable, String errorResponse) {
		// A failed first load shows the error state in the list; a failed load-more only shows a
		// toast.
		if (loadState == 3) {
			setAdapterError();
		} else {
			Toast.makeText(this, getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
		}
		loadState = 4;
	}

	/**
	 * 取消回复，恢复为普通评论
	 */
	void cancelReply() {
		commentEdit.setText("");
		commentEdit.setHint(getString(R.string.video_detail_activity_comment_hint));
		commentButton.setText(getString(R.string.video_detail_activity_btn_comment));
		replyToId = "";
		VideoDetailAdapter adapter = (VideoDetailAdapter) listView.getAdapter();
		adapter.clearCheckedComment();
		adapter.notifyDataSetChanged();
	}

	private void postComment(String content, UserInfo userInfo) {
		// The caller passes trimmed text, so a box of only spaces is reported as empty here.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, getString(R.string.video_detail_activity_comment_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		// Allowed length is 4 to 500 chars, counted in UTF-16 units: "good" passes, "ok" is
		// rejected.
		if (content.length() < 4) {
			Toast.makeText(this, getString(R.string.video_detail_activity_comment_too_short), Toast.LENGTH_SHORT).show();
			return;
		}
		if (content.length() > 500) {
			Toast.makeText(this, getString(R.string.video_detail_activity_comment_too_long), Toast.LENGTH_SHORT).show();
			return;
		}
		// "replyID" is added only when replying. If a put fails, the error is only printed and
		// whatever was built still gets posted.
		JSONObject metadata = new JSONObject();
		try {
			metadata.put("cid", videoInfo.id);
			metadata.put("type", "2");
			metadata.put("word_class", videoInfo.tag);
			metadata.put("bid", userInfo.bid);
			metadata.put("sid", userInfo.sid);
			metadata.put("comment", content);
			metadata.put("asset_bid", videoInfo.bid);
			metadata.put("asset_gameid", videoInfo.gameId);
			metadata.put("nick", userInfo.nickname);
			if (!TextUtils.isEmpty(replyToId)) {
				metadata.put("replyID", replyToId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Captured now, so the callback can tell a reply from a plain comment even if replyToId
		// changes while the request runs.
		final String replyId = replyToId;
		RequestParams params = new RequestParams();
		params.put("atoken", HttpClient2.buildAuthToken());
		params.put("metadata", metadata.toString());
		params.put("mobile", "1");
		params.put("appver", "a" + DeviceUtil.getVersionName(this));
		HttpClient2.post("https://www.videosite.example/bus/comment/insert.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				Logger.debug(TAG, content);
				if (TextUtils.isEmpty(content))
					return;
				try {
					JSONObject json = new JSONObject(content);
					// A reply without "code" reads as -1 and takes the branch that toasts "msg".
					if (json.optInt("code", -1) == 0) {
						if (TextUtils.isEmpty(replyId)) {
							Toast.makeText(VideoDetailActivity2.this, getString(R.string.video_detail_activity_comment_success), Toast.LENGTH_SHORT).show();
						} else {
							((VideoDetailAdapter) listView.getAdapter()).clearCheckedComment();
							Toast.makeText(VideoDetailActivity2.this, getString(R.string.video_detail_activity_reply_success), Toast.LENGTH_SHORT).show();
						}
						// The new comment comes from the reply's "data" object and goes to the top
						// of the list.
						commentList.add(0, new CommentInfo(json.optJSONObject("data")));
						// Returns the box to plain-comment mode, the same reset cancelReply does.
						commentEdit.setText("");
						commentEdit.setHint(getString(R.string.video_detail_activity_comment_hint));
						commentButton.setText(getString(R.string.video_detail_activity_btn_comment));
						replyToId = "";
					} else {
						Toast.makeText(VideoDetailActivity2.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// ---------------------- 关注 ----------------------
	void addIdol(View view) {
		// Not logged in opens LoginActivity with no result. Logged in but missing user data asks
		// for a login with request 205, after which onActivityResult retries the follow.
		if (PrivetixApplication.isLogined()) {
			if (PrivetixApplication.loginUserInfo != null && PrivetixApplication.userExtraInfo != null) {
				// Disabled while the request runs; the view is passed to the response handler.
				view.setEnabled(false);
				RequestParams params = new RequestParams();
				params.put("action", "addSubscribe");
				params.put("atoken", HttpClient2.buildAuthToken());
				params.put("bid", videoInfo.bid);
				HttpClient2.get("https://www.videosite.example/apps/subscribe.php", params, new AddIdolResponseHandler2(this, this, videoInfo.bid, videoInfo.nickname, view));
			} else {
				startLoginForResult(205);
			}
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	void showAddIdolDialog(Context context, String bid, String nickname, int code) {
		Dialog dialog = new Dialog(context, R.style.exit_dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_customview_add_idol_success, null);
		TextView titleText = (TextView) contentView.findViewById(R.id.tv_title);
		SpannableString title;
		// Code 0 shows the success text; any other code shows the "already a fan" sentence built
		// below.
		if (code == 0) {
			title = new SpannableString(getString(R.string.video_detail_activity_dialog_add_idol_success));
		} else {
			// 已经是该作者的粉丝
			String text = "你已经是" + nickname + "的粉丝了。";
			title = new SpannableString(text);
			// Colours around the nickname. For "Tom", the text is 12 chars: 0 to 4 gray, 4 to 7
			// ("Tom") in the highlight colour, 7 to 12 gray. lastIndexOf keeps this right even if
			// the nickname contains "的".
			title.setSpan(new ForegroundColorSpan(Color.GRAY), 0, text.indexOf("是") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			title.setSpan(new ForegroundColorSpan(0xffffae00), text.indexOf("是") + 1, text.lastIndexOf("的"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			title.setSpan(new ForegroundColorSpan(Color.GRAY), text.lastIndexOf("的"), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		titleText.setText(title);
		contentView.findViewById(R.id.btn_confirm).setOnClickListener(new IdolPageClickListener2(this, dialog, bid, context));
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(new DialogDismissListener2(this, dialog));
		dialog.setContentView(contentView, ScreenUtil.getDialogLayoutParams());
		dialog.show();
	}

	private void startLoginForResult(int requestCode) {
		startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Resumes without reseeking, then restarts the progress loop and the hide timer.
		case R.id.iv_central_play2:
			mediaPlayer.start();
			mediaPlayer.currentStatus = 3;
			showPlayButton(false);
			startProgressUpdate();
			hideControlsLater();
			break;
		// Status 4 ends the progress loop at its next tick. The hide timer is cancelled, so the
		// controls stay up while paused.
		case R.id.iv_central_pause2:
			mediaPlayer.pause();
			mediaPlayer.currentStatus = 4;
			showPlayButton(true);
			handler.removeMessages(MSG_HIDE_CONTROLS);
			break;
		// A tap on the video toggles the controls; showing them also re-arms the hide timer.
		case R.id.rl_video_layout:
			if (controlLayout.getVisibility() == View.VISIBLE) {
				controlLayout.setVisibility(View.GONE);
				centralButtonLayout.setVisibility(View.GONE);
			} else {
				showControls();
			}
			break;
		case R.id.tv_video_retry:
			prepareVideo();
			break;
		case R.id.iv_video_full_screen2:
			// 全屏页面接管播放器，返回时带回播放位置
			Intent intent = new Intent(this, FullScreenVideoPlayActivity.class);
			intent.putExtra("flv", videoInfo.videoUrl);
			intent.putExtra("title", videoInfo.title);
			intent.putExtra("videoIntroduction", videoInfo.adwords);
			intent.putExtra("quality", videoInfo.quality);
			intent.putExtra("infoFile", videoInfo.infoFile);
			// Passes the player status and position so the full-screen page can continue. A result
			// code of 100 is handled whatever the request code.
			intent.putExtra("mediaPlayerPreStatus", mediaPlayer.currentStatus);
			intent.putExtra("currentPosition", mediaPlayer.getCurrentPosition());
			startActivityForResult(intent, 1);
			break;
		case R.id.ibtn_back_to_top:
			listView.setSelection(0);
			backToTopButton.setVisibility(View.GONE);
			break;
		case R.id.btn_comment:
			// Without a login, it asks for one with request 200; after a successful login,
			// onActivityResult posts the box's text.
			if (PrivetixApplication.isLogined() && PrivetixApplication.loginUserInfo != null) {
				postComment(commentEdit.getText().toString().trim(), PrivetixApplication.loginUserInfo);
			} else {
				startLoginForResult(200);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100) {
			// 从全屏页面返回，重新接管播放器
			resumePosition = data.getIntExtra("currentPosition", 0);
			setPlayerListeners();
			mediaPlayer.setOnErrorListener(new PlayerErrorListener(this, videoInfo));
		} else if (resultCode == 101 && data != null && data.getExtras() != null && data.getExtras().getInt("code") == 0) {
			switch (requestCode) {
			case 200:
				postComment(commentEdit.getText().toString().trim(), PrivetixApplication.loginUserInfo);
				break;
			case 205:
				addIdol(addIdolView);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		// Only a playing player is paused. Since it is then not playing, the pending hide message
		// leaves the controls up.
		if (mediaPlayer.currentStatus == 3) {
			mediaPlayer.pause();
			mediaPlayer.currentStatus = 4;
			showPlayButton(true);
			showControls();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
		// Dropping pending messages stops the handler from touching this activity's views after
		// destroy.
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		handler.removeMessages(MSG_HIDE_CONTROLS);
		// Clears this activity's listeners from the shared player, then resets it to idle with
		// status 0.
		mediaPlayer.setOnPreparedListener(null);
		mediaPlayer.setOnBufferingUpdateListener(null);
		mediaPlayer.setOnCompletionListener(null);
		mediaPlayer.setOnErrorListener(null);
		mediaPlayer.setOnInfoListener(null);
		mediaPlayer.setOnSeekCompleteListener(null);
		mediaPlayer.reset();
		mediaPlayer.currentStatus = 0;
	}
}
