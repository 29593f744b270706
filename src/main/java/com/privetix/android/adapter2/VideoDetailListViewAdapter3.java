/*
 * Drives a video detail screen: one list whose first row holds a video player and author panel,
 * whose second row is a pinned tab bar, and whose remaining rows show comments, related videos, or
 * a single loading, empty or error row when the chosen list is empty. The player row is built once
 * by initHeadView and cached in headHolder. Every later getView for row 0 only rebinds text and
 * counts, so notifyDataSetChanged is how new counters and a switched video reach the screen.
 * Playback uses the media player held by the application object; its integer currentStatus is
 * written in setPlayerSource, onPrepared, switchVideo and restartPlayback, and read to decide full
 * screen, ad end and pause actions. Methods that touch headHolder, hideTask or controlShowHandler
 * need row 0 to have been drawn first.
 */
package com.privetix.android.adapter2;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.FullScreenVideoPlayActivity;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.VideoDetailActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.entity.CommonADInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.tools.DB.StaticDBUtils;
import com.privetix.android.tools.TimeDifferenceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.view.PinnedSectionListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Timer;

/**
 * 视频详情页列表：第0行播放器和作者信息，第1行标签栏，其后为相关视频（listType 2）或评论（listType 3），
 * 列表下标 = position - 2
 */
public class VideoDetailListViewAdapter3 extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter,
		View.OnClickListener, MediaPlayer.OnPreparedListener {
	private static final String TAG = "VideoDetailListViewAdapter";
	private static final int VIEWTYPE_TOP = 0;
	private static final int VIEWTYPE_SECTION = 1;
	private static final int VIEWTYPE_ITEM = 2;
	/**
	 * Three view types (header, tab bar, item); getCount also returns this value when the active
	 * list is empty, giving header, tab bar and one status row.
	 */
	private static final int VIEW_COUNT = 3;

	final VideoDetailActivity activity;
	/**
	 * Both lists report to observer, so any change redraws; listType picks which one is counted
	 * and drawn.
	 */
	private ObservableList2<VideoInfo> videoList;
	private ObservableList2<CommentInfo> commentList;
	VideoInfo videoInfo;
	/**
	 * Taken from the application object in the constructor; onClick, finishAdvertisement,
	 * resumePlayback and resetSurface branch on its currentStatus integer.
	 */
	PrivetixApplication.SingleTonMediaPlayer mediaPlayer;
	CommonADInfo adInfo;
	// 2：相关视频，3：评论
	public int listType = 3;
	/**
	 * Set on the player again in switchVideo, restartPlayback and resetSurface, so frames go to
	 * this surface after a reset or a return from full screen.
	 */
	Surface surface;
	/**
	 * Time when prepareAsync was started; onPrepared reports now minus this as the load time in
	 * milliseconds.
	 */
	long startTime;
	boolean autoPlay = true;
	/**
	 * False while a pre-roll ad is on screen; onPrepared then only marks the player ready, and
	 * finishAdvertisement starts playback once the ad ends.
	 */
	boolean adFinished = true;
	// 页面暂停时准备好的视频不自动播放
	boolean keepPaused = false;
	/**
	 * When false, showAdvertisement hides the countdown text and starts no ad timer.
	 */
	boolean showAdCountdown = true;
	/**
	 * Only consulted when the active list is empty; networkError wins over noComments, and
	 * noComments counts only in comment mode.
	 */
	public boolean networkError = false;
	public boolean noComments = false;
	/**
	 * Adapter position, not list index, of the highlighted comment, or -1 for none; the comment
	 * index is checkedPosition - 2.
	 */
	private int checkedPosition = -1;
	/**
	 * Parsed from videoInfo.flower (0 when that is not a number), then raised by addFlowers and
	 * shown by bindHeadView.
	 */
	private int flowerCount;
	/**
	 * Reset to 0 by switchVideo and raised by addReward.
	 */
	private int rewardCount = 0;

	/**
	 * Null until row 0 is first drawn; after that the same header and its views are reused for
	 * every video.
	 */
	private HeadViewHolder headHolder;
	/**
	 * Runs the progress task every 200 ms from initHeadView on; cancelTimer stops it.
	 */
	private Timer timer;
	/**
	 * Delays hideTask by 2000 ms to auto-hide the controls; a tap on the player removes a pending
	 * hide.
	 */
	private Handler hideHandler = new Handler();
	private Runnable hideTask;
	private Handler controlShowHandler;
	private CountDownTimer adTimer;

	OnRetryListener retryListener;
	OnAddIdolListener addIdolListener;
	OnDashangListener dashangListener;
	OnSectionClickListener sectionClickListener;
	OnCollectionListener collectionListener;
	OnShareListener shareListener;
	OnFullScreenListener fullScreenListener;
	OnFlowerListener flowerListener;
	OnCommentCheckedListener commentCheckedListener;
	OnVideoChangedListener videoChangedListener;

	/**
	 * Registered on both lists in the constructor, so a change or invalidation in either list
	 * redraws all rows.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetChanged();
		}
	};

	/**
	 * videoInfo must be non-null because its flower field is read at once.
	 */
	public VideoDetailListViewAdapter3(VideoDetailActivity activity, ObservableList2<VideoInfo> videoList, ObservableList2<CommentInfo> commentList, VideoInfo videoInfo) {
		this.activity = activity;
		this.videoList = videoList;
		this.commentList = commentList;
		this.videoInfo = videoInfo;
		flowerCount = parseCount(videoInfo.flower);
		videoList.registerObserver(observer);
		commentList.registerObserver(observer);
		mediaPlayer = PrivetixApplication.getInstance().mediaPlayer;
	}

	/**
	 * Integer.valueOf throws NumberFormatException for null and for values beyond int range too,
	 * so "12" gives 12 while null, "abc" or "99999999999" give 0.
	 */
	private int parseCount(String count) {
		try {
			return Integer.valueOf(count);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int getCount() {
		// Two fixed rows plus one per item: 5 comments give 7 rows, and an empty list still gives
		// 3 so the status row shows.
		int size = listType == 3 ? commentList.size() : videoList.size();
		if (size == 0)
			return VIEW_COUNT;
		return 2 + size;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item objects; the position itself is returned.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 is the player header and row 1 the tab bar; every later row is an item or status
		// row.
		if (position == 0)
			return VIEWTYPE_TOP;
		if (position == 1)
			return VIEWTYPE_SECTION;
		return VIEWTYPE_ITEM;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only the tab bar stays pinned at the top while scrolling.
		return viewType == VIEWTYPE_SECTION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored: item and tab rows are inflated anew on every call, while row 0
		// always returns the one cached header view.
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view;
		switch (getItemViewType(position)) {
		case VIEWTYPE_TOP:
			// The header is inflated and wired only once; later calls just rebind its text and
			// counts.
			if (headHolder == null) {
				view = inflater.inflate(R.layout.pinned_section_listview_headview3, null);
				initHeadView(view);
			}
			bindHeadView();
			return headHolder.view;
		case VIEWTYPE_SECTION:
			view = inflater.inflate(R.layout.pinned_section_listview_section_video_detail, null);
			TextView tab2 = (TextView) view.findViewById(R.id.tv_tab2);
			TextView tab3 = (TextView) view.findViewById(R.id.tv_tab3);
			// The icon and text highlight follow listType, so the redraw after a tab switch moves
			// the highlight.
			view.findViewById(R.id.iv_tab2_selected_icon).setVisibility(listType == 2 ? View.VISIBLE : View.INVISIBLE);
			view.findViewById(R.id.iv_tab3_selected_icon).setVisibility(listType == 3 ? View.VISIBLE : View.INVISIBLE);
			tab2.setTextColor(listType == 2 ? 0xFFFF8000 : Color.BLACK);
			tab3.setTextColor(listType == 3 ? 0xFFFF8000 : Color.BLACK);
			tab2.setOnClickListener(new Tab2ClickListener(this));
			tab3.setOnClickListener(new Tab3ClickListener(this));
			return view;
		default:
			// The check order matters: data rows come first, then the error row, then the
			// no-comments row in comment mode, and otherwise a loading row.
			if (listType == 3 && commentList.size() > 0) {
				view = inflater.inflate(R.layout.pinned_section_listview_item_comment, null);
				// Adapter position minus the two fixed rows, so row 2 shows comment 0.
				CommentInfo info = commentList.get(position - 2);
				ImageView userPic = (ImageView) view.findViewById(R.id.iv_comment_user_pic);
				Picasso.with(activity).load(info.big).fit().into(userPic);
				userPic.setOnClickListener(new CommentClickListener(this, info));
				((TextView) view.findViewById(R.id.tv_user_name)).setText(info.nick);
				((TextView) view.findViewById(R.id.tv_comment_time)).setText(TimeDifferenceUtil.getTimeDiff(Long.valueOf(info.time)));
				// info.time must be a numeric string, since Long.valueOf throws otherwise.
				CheckedTextView content = (CheckedTextView) view.findViewById(R.id.tv_comment_content);
				content.setText(info.comment);
				// The checked state comes from checkedPosition, and the tag holds the adapter
				// position, which onClick toggles.
				content.setChecked(checkedPosition == position);
				content.setTag(position);
				content.setOnClickListener(this);
			} else if (listType != 3 && videoList.size() > 0) {
				view = inflater.inflate(R.layout.pinned_section_listview_item_video, null);
				VideoInfo info = videoList.get(position - 2);
				Picasso.with(activity).load(info.big).fit().into((ImageView) view.findViewById(R.id.iv_pic));
				((TextView) view.findViewById(R.id.tv_click)).setText(info.click);
				((TextView) view.findViewById(R.id.tv_title)).setText(info.title);
				((TextView) view.findViewById(R.id.tv_author)).setText(info.nickname);
				((TextView) view.findViewById(R.id.tv_game_name)).setText("[" + info.game + "]");
				View item = view.findViewById(R.id.rl_video_item);
				// The VideoInfo travels in the tag so the click listener knows which video was
				// tapped.
				item.setTag(info);
				item.setOnClickListener(new VideoItemClickListener(this, parent));
			} else if (networkError) {
				view = inflater.inflate(R.layout.pinned_section_listview_network_error_hint, null);
				view.findViewById(R.id.btn_retry).setOnClickListener(new RetryClickListener(this));
			} else if (noComments && listType == 3) {
				view = inflater.inflate(R.layout.pinned_section_listview_no_comment, null);
			} else {
				view = inflater.inflate(R.layout.pinned_section_listview_loading, null);
			}
			return view;
		}
	}

	/**
	 * 播放器只初始化一次：控制条、进度定时器、TextureView和播放器回调
	 */
	private void initHeadView(View view) {
		// The holder is stored in headHolder first; hideTask and controlShowHandler, created
		// below, are used later by onClick, onPrepared, finishAdvertisement and resetSurface.
		final HeadViewHolder holder = new HeadViewHolder();
		holder.view = view;
		holder.playerLayout = (RelativeLayout) view.findViewById(R.id.rl_player_view);
		holder.adLayout = (RelativeLayout) view.findViewById(R.id.rl_ad);
		holder.adImage = (ImageView) view.findViewById(R.id.iv_ad);
		holder.countdownText = (TextView) view.findViewById(R.id.tv_ad_countdown);
		holder.controlLayout = view.findViewById(R.id.rl_control_buttom);
		holder.centralButtonLayout = view.findViewById(R.id.rl_central_button);
		holder.loadingImage = view.findViewById(R.id.pb_loading);
		holder.playButton = view.findViewById(R.id.iv_central_play);
		holder.pauseButton = view.findViewById(R.id.iv_central_pause);
		holder.seekBar = (SeekBar) view.findViewById(R.id.controler_seek);
		holder.sourceFlagText = (TextView) view.findViewById(R.id.tv_source_flag);
		holder.currentTimeText = (TextView) view.findViewById(R.id.tv_cur_time);
		holder.totalTimeText = (TextView) view.findViewById(R.id.tv_total_time);
		holder.userPic = (ImageView) view.findViewById(R.id.iv_user_pic2);
		holder.authorName = (TextView) view.findViewById(R.id.tv_author_name2);
		holder.introduction = (TextView) view.findViewById(R.id.tv_video_introduction2);
		holder.caption = (TextView) view.findViewById(R.id.tv_caption);
		holder.flowerCountText = (TextView) view.findViewById(R.id.tv_flower_count);
		holder.rewardCountText = (TextView) view.findViewById(R.id.tv_reward_count);
		headHolder = holder;

		// 播放区域为屏幕宽度的16:9
		int width = ScreenUtil.getScreenWidth(activity);
		// Integer math: a 1080 px wide screen gives a 1080 x 607 player, because 1080 * 9 / 16 =
		// 607.5 is truncated.
		holder.playerLayout.setLayoutParams(new LinearLayout.LayoutParams(width, width * 9 / 16));

		hideTask = new HideControlsRunnable(this, holder);
		controlShowHandler = new ControlShowHandler(this, holder, hideHandler, hideTask);
		holder.playButton.setOnClickListener(this);
		holder.pauseButton.setOnClickListener(new ResumePlayClickListener(this, holder, hideHandler, hideTask));
		holder.playerLayout.setOnClickListener(this);
		view.findViewById(R.id.iv_video_full_screen).setOnClickListener(this);
		view.findViewById(R.id.ibtn_add_idol2).setOnClickListener(new ExtraButtonClickListener(this));
		view.findViewById(R.id.btn_reward).setOnClickListener(new MoreClickListener(this));
		view.findViewById(R.id.btn_collection).setOnClickListener(new ExtraClickListener(this));
		view.findViewById(R.id.btn_give_flower).setOnClickListener(new OptionClickListener(this));
		view.findViewById(R.id.ibtn_share).setOnClickListener(new ShareClickListener(this));
		holder.userPic.setOnClickListener(new ReloadClickListener(this));

		// Seeking stays off until onPrepared enables it.
		holder.seekBar.setEnabled(false);
		// The prepared callback goes to this adapter; switchVideo and resetSurface set it again.
		mediaPlayer.setOnPreparedListener(this);
		timer = new Timer();
		// The first run is immediate, then it repeats every 200 ms on the Timer's own thread.
		timer.schedule(new ProgressTimerTask(this, holder), 0, 200);
		((TextureView) view.findViewById(R.id.video_playerview_textureview)).setSurfaceTextureListener(new VideoSurfaceListener(this, holder));
	}

	/**
	 * Called on every draw of row 0, so changes from switchVideo, addFlowers and addReward appear
	 * after notifyDataSetChanged.
	 */
	private void bindHeadView() {
		HeadViewHolder holder = headHolder;
		Picasso.with(activity).load(videoInfo.userPic).into(holder.userPic);
		holder.authorName.setText(videoInfo.nickname);
		holder.caption.setText(videoInfo.title);
		// A null or empty saveTime drops the elapsed-time prefix; otherwise the text reads "(time)
		// adwords".
		if (videoInfo.saveTime != null && !"".equals(videoInfo.saveTime)) {
			holder.introduction.setText("(" + TimeDifferenceUtil.getTimeDiff(Long.valueOf(videoInfo.saveTime)) + ")  " + videoInfo.adwords);
		} else {
			holder.introduction.setText(videoInfo.adwords);
		}
		holder.flowerCountText.setText(String.valueOf(flowerCount));
		holder.rewardCountText.setText(String.valueOf(rewardCount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_central_play:
			controlShowHandler.sendEmptyMessage(0);
			break;
		case R.id.rl_player_view:
			// A tap toggles the controls: visible ones are hidden at once, and hidden ones are
			// shown and then, only while playing, hidden again after 2 seconds.
			if (headHolder.controlLayout.getVisibility() == View.VISIBLE) {
				hideTask.run();
			} else {
				// Cancels any pending auto-hide so it cannot hide the controls just shown.
				hideHandler.removeCallbacks(hideTask);
				headHolder.controlLayout.setVisibility(View.VISIBLE);
				// The central play and pause buttons stay hidden while the loading spinner is
				// visible.
				headHolder.centralButtonLayout.setVisibility(headHolder.loadingImage.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				if (mediaPlayer.isPlaying()) {
					hideHandler.postDelayed(hideTask, 2000);
				}
			}
			break;
		case R.id.iv_video_full_screen:
			// 全屏页面接管播放器，返回时由resetSurface恢复
			if (mediaPlayer.currentStatus == 3 || mediaPlayer.currentStatus == 4 || mediaPlayer.currentStatus == 6) {
				mediaPlayer.pause();
				Intent intent = new Intent(activity, FullScreenVideoPlayActivity.class);
				intent.putExtra("flv", videoInfo.videoUrl);
				intent.putExtra("currentPosition", mediaPlayer.getCurrentPosition());
				intent.putExtra("mediaPlayerPreStatus", mediaPlayer.currentStatus);
				activity.startActivityForResult(intent, 0);
			}
			break;
		case R.id.tv_comment_content:
			CheckedTextView content = (CheckedTextView) v;
			int position = (Integer) v.getTag();
			// Tapping the checked comment clears it; tapping another comment moves the check
			// there.
			if (checkedPosition == position) {
				checkedPosition = -1;
				content.setChecked(false);
			} else {
				checkedPosition = position;
				content.setChecked(true);
			}
			// The redraw unchecks the previously checked row, since every row reads
			// checkedPosition.
			notifyDataSetChanged();
			if (commentCheckedListener != null) {
				commentCheckedListener.onCommentChecked(content, position);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.info(TAG, "mediaPlayer onPrepared");
		// Elapsed time since setPlayerSource started preparing.
		reportLoadTime(System.currentTimeMillis() - startTime);
		// Set before the ad check so finishAdvertisement can tell that the video is ready.
		mediaPlayer.currentStatus = 2;
		headHolder.seekBar.setEnabled(true);
		// With an ad still showing nothing starts here; finishAdvertisement starts playback later.
		if (adFinished) {
			showLoadingImage(headHolder.loadingImage, false);
			if (!keepPaused) {
				mp.start();
				// The video is recorded in the local database only when playback really starts.
				StaticDBUtils.insertOne(activity, videoInfo);
				// -1 means there is no saved position; a saved one is used once and then cleared.
				if (mediaPlayer.currentVideoPosition != -1) {
					mp.seekTo(mediaPlayer.currentVideoPosition);
					mediaPlayer.currentVideoPosition = -1;
				}
				mediaPlayer.currentStatus = 3;
				headHolder.playButton.setVisibility(View.GONE);
				headHolder.pauseButton.setVisibility(View.VISIBLE);
				hideHandler.postDelayed(hideTask, 2000);
			} else {
				// keepPaused leaves the video ready but stopped, with the play button showing.
				headHolder.playButton.setVisibility(View.VISIBLE);
				headHolder.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Status becomes 1 after setDataSource and 7 once prepareAsync returns. Any exception from
	 * these calls hides the spinner and shows a toast, leaving the status at whatever step was
	 * reached.
	 */
	void setPlayerSource(String url, TextView flagText, String definition) {
		flagText.setText(definition);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.currentStatus = 1;
			mediaPlayer.prepareAsync();
			mediaPlayer.currentStatus = 7;
			startTime = System.currentTimeMillis();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			onSourceError();
		} catch (SecurityException e) {
			e.printStackTrace();
			onSourceError();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onSourceError();
		} catch (IOException e) {
			e.printStackTrace();
			onSourceError();
		}
	}

	/**
	 * Guards headHolder, which is null until row 0 is drawn.
	 */
	private void onSourceError() {
		if (headHolder != null) {
			showLoadingImage(headHolder.loadingImage, false);
		}
		Toast.makeText(activity, "视频加载失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 从乐视云取播放地址，失败时用原地址
	 */
	void requestLetvUrl(Activity context, String letvId, String url, TextView flagText) {
		// The id goes in the vu parameter; LetvUrlResponseHandler gets the original url and the
		// flag text to use with its result.
		RequestParams params = new RequestParams();
		params.put("vu", letvId);
		HttpClient2.get("http://api.letvcloud.com/gpc.php?", params, new LetvUrlResponseHandler(this, url, flagText));
	}

	void showAdvertisement(RelativeLayout layout, ImageView image, TextView countdownText, HeadViewHolder holder, Handler handler, Runnable runnable) {
		// Marks the ad as running before anything loads, so an early onPrepared will not start the
		// video under the ad.
		adFinished = false;
		Picasso.with(activity).load(adInfo.getPicUrl()).into(image, new AdLoadCallback(this, layout, holder, handler, runnable));
		if (showAdCountdown) {
			countdownText.setVisibility(View.VISIBLE);
			// adInfo.duration is in seconds: "5" gives a 5000 ms countdown ticking each second,
			// and a non-numeric value gives 0 ms.
			adTimer = new AdCountDownTimer(this, parseCount(adInfo.duration) * 1000, 1000, countdownText, holder, handler, runnable).start();
		} else {
			countdownText.setVisibility(View.GONE);
		}
	}

	void finishAdvertisement(HeadViewHolder holder, Handler handler, Runnable runnable) {
		// The timer is cancelled and cleared so a later tick cannot act after the ad is gone.
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
		holder.adLayout.setVisibility(View.GONE);
		adFinished = true;
		// 片头广告结束时视频已准备好则开始播放
		if (mediaPlayer.currentStatus == 2 && !keepPaused) {
			controlShowHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 毫秒转成“分:秒”，例如83000为01:23
	 */
	String formatTime(int time) {
		// Minutes are not folded into hours: 3725000 ms gives 62:05.
		return MessageFormat.format("{0,number,00}:{1,number,00}", time / 1000 / 60, time / 1000 % 60);
	}

	/**
	 * 上传视频加载耗时
	 */
	void reportLoadTime(long time) {
		RequestParams params = new RequestParams();
		// lt is the load time in milliseconds and st the platform name.
		params.put("lt", String.valueOf(time));
		params.put("st", "android");
		HttpClient2.get(PrivetixApplication.LOAD_TIME_URL, params, new EmptyResponseHandler(this));
	}

	void showLoadingImage(View loadingImage, boolean show) {
		loadingImage.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void startLieyouPage(String bid, String name) {
		Intent intent = new Intent(activity, LieyouActivity.class);
		// bid is concatenated into the page address as is.
		intent.putExtra("baseUrl", "http://m.videosite.example/mobile/home_action-card_bid-" + bid + ".html?from=android&privetixMobile=1");
		intent.putExtra("title", name);
		activity.startActivity(intent);
	}

	/**
	 * 播放列表中点击的视频
	 */
	void switchVideo(VideoInfo info) {
		// Order matters: the player is reset to idle (status 0) before the surface and new source
		// are set, because MediaPlayer accepts setDataSource only when idle. Until onPrepared, the
		// header shows the spinner and a zeroed, disabled seek bar.
		videoInfo = info;
		flowerCount = parseCount(info.flower);
		rewardCount = 0;
		mediaPlayer.reset();
		mediaPlayer.currentStatus = 0;
		mediaPlayer.setOnPreparedListener(this);
		showLoadingImage(headHolder.loadingImage, true);
		headHolder.seekBar.setProgress(0);
		headHolder.seekBar.setEnabled(false);
		mediaPlayer.setSurface(surface);
		setPlayerSource(videoInfo.videoUrl, headHolder.sourceFlagText, "");
		// Redraws so the header shows the new video's details and counts.
		notifyDataSetChanged();
	}

	void restartPlayback() {
		// Same player steps as switchVideo, but the current video is kept and the header is left
		// as it is.
		mediaPlayer.reset();
		mediaPlayer.currentStatus = 0;
		mediaPlayer.setSurface(surface);
		setPlayerSource(videoInfo.videoUrl, headHolder.sourceFlagText, "");
	}

	/**
	 * 暂停播放并显示播放按钮（页面暂停、分享时）
	 */
	public void resumePlayback() {
		// Acts only at status 3, the value onPrepared sets once playback has started.
		if (mediaPlayer.currentStatus == 3) {
			new ControlHideHandler(this, headHolder).sendEmptyMessage(0);
		}
	}

	/**
	 * 从全屏页面返回：重新绑定画面和回调，按之前的状态继续
	 */
	public void resetSurface(int status, int position) {
		// The surface and prepared callback are attached again after the full screen page has used
		// the player.
		mediaPlayer.setSurface(surface);
		mediaPlayer.setOnPreparedListener(this);
		// A position of 0 or less keeps the player where it already is.
		if (position > 0) {
			mediaPlayer.seekTo(position);
		}
		// Status 3 sends the same message as the central play button; any other status goes
		// through the same handler resumePlayback uses.
		if (status == 3) {
			controlShowHandler.sendEmptyMessage(0);
		} else {
			new ControlHideHandler(this, headHolder).sendEmptyMessage(0);
		}
	}

	public void clearPlayerListeners() {
		// Detaches these callbacks so the player no longer calls into this adapter through them.
		mediaPlayer.setOnPreparedListener(null);
		mediaPlayer.setOnCompletionListener(null);
		mediaPlayer.setOnErrorListener(null);
		mediaPlayer.setOnSeekCompleteListener(null);
		mediaPlayer.setOnBufferingUpdateListener(null);
		mediaPlayer.setOnInfoListener(null);
	}

	/**
	 * 停止进度定时器和播放
	 */
	public void cancelTimer() {
		// The stop is posted as a Handler message with the timer, so it runs after this call
		// returns.
		new StopPlayerHandler(this, timer).sendEmptyMessage(0);
	}

	public boolean hasCheckedComment() {
		return checkedPosition != -1;
	}

	public void clearCheckedComment() {
		// Only resets the index; rows redraw on the next notifyDataSetChanged.
		checkedPosition = -1;
	}

	public void addFlowers(int count) {
		// Added to the parsed count; the header shows it after the redraw.
		flowerCount += count;
		notifyDataSetChanged();
	}

	public void addReward(int count) {
		rewardCount += count;
		notifyDataSetChanged();
	}

	public void setRetryListener(OnRetryListener listener) {
		retryListener = listener;
	}

	public void setAddIdolListener(OnAddIdolListener listener) {
		addIdolListener = listener;
	}

	public void setDashangListener(OnDashangListener listener) {
		dashangListener = listener;
	}

	public void setSectionClickListener(OnSectionClickListener listener) {
		sectionClickListener = listener;
	}

	public void setCollectionListener(OnCollectionListener listener) {
		collectionListener = listener;
	}

	public void setShareListener(OnShareListener listener) {
		shareListener = listener;
	}

	public void setFullScreenListener(OnFullScreenListener listener) {
		fullScreenListener = listener;
	}

	public void setFlowerListener(OnFlowerListener listener) {
		flowerListener = listener;
	}

	public void setCommentCheckedListener(OnCommentCheckedListener listener) {
		commentCheckedListener = listener;
	}

	public void setVideoChangedListener(OnVideoChangedListener listener) {
		videoChangedListener = listener;
	}

	/**
	 * Views of the header row, looked up once in initHeadView.
	 */
	static class HeadViewHolder {
		View view;
		RelativeLayout playerLayout;
		RelativeLayout adLayout;
		ImageView adImage;
		TextView countdownText;
		View controlLayout;
		View centralButtonLayout;
		View loadingImage;
		View playButton;
		View pauseButton;
		SeekBar seekBar;
		TextView sourceFlagText;
		TextView currentTimeText;
		TextView totalTimeText;
		ImageView userPic;
		TextView authorName;
		TextView introduction;
		TextView caption;
		TextView flowerCountText;
		TextView rewardCountText;
	}

	// 加关注按钮
	public interface OnRetryListener {
		void onRetry(View v);
	}

	// 打赏按钮
	public interface OnAddIdolListener {
		void onAddIdol(View v);
	}

	// 收藏按钮
	public interface OnDashangListener {
		void onDashang(View v);
	}

	// 送花按钮
	public interface OnSectionClickListener {
		void onSectionClick(View v);
	}

	// 相关视频重试
	public interface OnCollectionListener {
		void onCollect();
	}

	// 评论重试
	public interface OnShareListener {
		void onShare();
	}

	// 相关视频标签
	public interface OnFullScreenListener {
		void onFullScreen();
	}

	// 评论标签
	public interface OnFlowerListener {
		void onFlower();
	}

	/**
	 * position is the adapter position of the tapped row, so the comment index is position - 2.
	 */
	public interface OnCommentCheckedListener {
		void onCommentChecked(CheckedTextView view, int position);
	}

	public interface OnVideoChangedListener {
		void onVideoChanged(VideoInfo oldVideoInfo, VideoInfo newVideoInfo);
	}
}
