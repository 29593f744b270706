package com.privetix.android.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.FullScreenVideoPlayActivity;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.VideoDetailActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DB.StaticDBUtils;
import com.privetix.android.util.NetworkUtil;
import com.privetix.android.tools.TimeDifferenceUtil;
import com.privetix.android.view.PinnedSectionListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter for the video detail list. Row 0 is the player with the author and the flower, reward,
 * collection and share buttons, row 1 is the pinned tab bar, and rows 2 and up show either the
 * related videos (tab 2) or the comments (tab 3), so list index = position - 2.
 */
@TargetApi(14)
public class VideoDetailListViewAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	private static final String TAG = "VideoDetailListViewAdapter";
	private static final int VIEWTYPE_TOP = 0;
	private static final int VIEWTYPE_SECTION = 1;
	private static final int VIEWTYPE_ITEM = 2;
	private static final int VIEW_COUNT = 3;

	private Context mContext;
	private ObservableList<VideoInfo> mVideoList;
	private ObservableList<CommentInfo> mCommentList;
	private VideoInfo mTopVideoInfo;

	private boolean flag = true;
	/**
	 * Holds a single entry, keyed by list position, for the one expanded comment; key -1 means
	 * none.
	 */
	private SparseBooleanArray mLastCheckedComment;

	private boolean hasPromptNetWorkUnConnected = false;
	/* VideoPlayer */
	private boolean isShowingBar = true;
	private boolean isReset = false;

	// currentStatus: 0 idle, 1 initialized, 2 prepared, 3 started, 4 paused,
	// 6 playback completed, 7 preparing, 8 error
	private PrivetixApplication.SingleTonMediaPlayer mediaPlayer;
	private String mSource;
	private Surface mSurface;
	private long mStartTime;
	private Handler startHandler;
	private Handler pauseHandler;
	private Handler stopMediaPlayer;
	private Handler resetMediaPlayerListenerHandler;
	private Timer mUpdateTimer;
	private int flowerCount;
	private int rewardCount = 0;
	public boolean isNoComment = false;
	public boolean isActivityOnPause = false;
	public boolean isLoadingError = false;
	/**
	 * Which tab is showing: 2 (related videos) or 3 (comments). The page opens on the comments.
	 */
	public int currentTab = 3;

	public VideoDetailListViewAdapter(Context context,
			ObservableList<VideoInfo> videoList,
			ObservableList<CommentInfo> commentList, VideoInfo topVideoInfo) {
		this.mContext = context;
		this.mVideoList = videoList;
		this.mCommentList = commentList;
		this.mTopVideoInfo = topVideoInfo;
		mSource = topVideoInfo.flv;
		flowerCount = parseCount(topVideoInfo.flower);
		// A change to either list redraws the whole adapter.
		mVideoList.registerObserver(mObserver);
		mCommentList.registerObserver(mObserver);

		// The player comes from the application instance rather than being created here, so the
		// full-screen screen can hold the same object.
		mediaPlayer = PrivetixApplication.getInstance().mediaPlayer;
		mLastCheckedComment = new SparseBooleanArray(1);
		mLastCheckedComment.put(-1, false);
	}

	private DataSetObserver mObserver = new DataSetObserver() {
		public void onChanged() {
			notifyDataSetChanged();
		};

		public void onInvalidated() {
			notifyDataSetChanged();
		};
	};

	@Override
	public int getCount() {
		// An empty list still has three rows: top, section and one placeholder row.
		if (currentTab != 3) {
			if (mVideoList.size() == 0) {
				return VIEW_COUNT;
			}
			return 2 + mVideoList.size();
		} else {
			if (mCommentList.size() == 0) {
				return VIEW_COUNT;
			}
			return 2 + mCommentList.size();
		}
	}

	@Override
	public Object getItem(int position) {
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
		if (position == 0) {
			return VIEWTYPE_TOP;
		} else if (position == 1) {
			return VIEWTYPE_SECTION;
		} else {
			return VIEWTYPE_ITEM;
		}
	}

	/**
	 * Only the tab bar stays pinned while scrolling.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		if (viewType == VIEWTYPE_SECTION) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint({ "NewApi", "HandlerLeak" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case VIEWTYPE_TOP:
			final ViewHolderOfTop viewHolderOfTop;

			if (convertView == null || !(convertView.getTag() instanceof ViewHolderOfTop)) {
				Logger.i(TAG, "getView head = null");
				viewHolderOfTop = new ViewHolderOfTop();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.pinned_section_listview_headview, null);

				viewHolderOfTop.rlCentralButton = (RelativeLayout) view.findViewById(R.id.rl_central_button);
				viewHolderOfTop.rlControlButtom = (RelativeLayout) view.findViewById(R.id.rl_control_buttom);
				viewHolderOfTop.rlPlayerView = (RelativeLayout) view.findViewById(R.id.rl_player_view);
				viewHolderOfTop.textureView = (TextureView) view.findViewById(R.id.video_playerview_textureview);
				viewHolderOfTop.progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
				viewHolderOfTop.ivPlay = (ImageView) view.findViewById(R.id.iv_central_play);
				viewHolderOfTop.ivPause = (ImageView) view.findViewById(R.id.iv_central_pause);
				viewHolderOfTop.tvCurTime = (TextView) view.findViewById(R.id.tv_cur_time);
				viewHolderOfTop.tvTotalTime = (TextView) view.findViewById(R.id.tv_total_time);
				viewHolderOfTop.seekBar = (SeekBar) view.findViewById(R.id.controler_seek);
				viewHolderOfTop.tvCaption = (TextView) view.findViewById(R.id.tv_caption);
				viewHolderOfTop.ivFullScreen = (ImageView) view.findViewById(R.id.iv_video_full_screen);
				viewHolderOfTop.ivUserPic = (ImageView) view.findViewById(R.id.iv_user_pic2);
				viewHolderOfTop.tvAuthorName = (TextView) view.findViewById(R.id.tv_author_name2);
				viewHolderOfTop.tvVideoIntroduction = (TextView) view.findViewById(R.id.tv_video_introduction2);
				viewHolderOfTop.ibtnAddIdol = (ImageButton) view.findViewById(R.id.ibtn_add_idol2);
				viewHolderOfTop.ibtnShare = (ImageButton) view.findViewById(R.id.ibtn_share);
				viewHolderOfTop.btnGiveFlower = (Button) view.findViewById(R.id.btn_give_flower);
				viewHolderOfTop.btnReward = (Button) view.findViewById(R.id.btn_reward);
				viewHolderOfTop.btnCollection = (Button) view.findViewById(R.id.btn_collection);
				viewHolderOfTop.tvFlowerCount = (TextView) view.findViewById(R.id.tv_flower_count);
				viewHolderOfTop.tvRewardCount = (TextView) view.findViewById(R.id.tv_reward_count);

				view.setTag(viewHolderOfTop);
				flag = true;
			} else {
				Logger.i(TAG, "getView head != null");
				view = convertView;
				viewHolderOfTop = (ViewHolderOfTop) view.getTag();
			}

			if (flag) {
                Logger.i(TAG, "getView flag=true");
				flag = false;
				int w = CommonUtils.getScreenWidthInPix((Activity) mContext);
				// Keeps the player area at 16:9 of the screen width: a 1080 px width gives 1080 *
				// 9 / 16 = 607 px after truncation.
				int h = (int) (w * 9.0f / 16.0f);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
				viewHolderOfTop.rlPlayerView.setLayoutParams(params);

				// hides the control bars after a delay
				final Handler hideBarHandler = new Handler();
				final Runnable hideBarRunnable = new Runnable() {
					@Override
					public void run() {
						viewHolderOfTop.rlControlButtom.setVisibility(View.GONE);
						viewHolderOfTop.rlCentralButton.setVisibility(View.GONE);
						isShowingBar = false;
					}
				};
				// update seekbar and current time of video
				if (mUpdateTimer != null) {
					mUpdateTimer.cancel();
				}
				final Timer updateTimer = new Timer();
				mUpdateTimer = updateTimer;
				// The TimerTask runs on the Timer's own thread, so the widgets are only updated
				// through runOnUiThread. It reads the position only while status is 3 (started).
				// Every 200 ms, 30000 ms played of 120000 ms on a seek bar with max 100 gives
				// progress 25.
				updateTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (mediaPlayer.currentStatus == 3) {
							// update current time of video
							final int currentTime = mediaPlayer
									.getCurrentPosition();
							final int totalTime = mediaPlayer.getDuration();
							((Activity) mContext).runOnUiThread(new Runnable() {
								public void run() {
									viewHolderOfTop.tvCurTime
											.setText(getTimeFormat(currentTime));
									// update total time of video
									viewHolderOfTop.tvTotalTime
											.setText(getTimeFormat(totalTime));
									// update seekBar of video
									float percent = ((float) currentTime / (float) totalTime);
									int seekBarMax = viewHolderOfTop.seekBar.getMax();
									viewHolderOfTop.seekBar
											.setProgress((int) (percent * seekBarMax));
								}
							});
						}
					}
				}, 0, 200);

				startHandler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						// start() is only issued from prepared, started, paused or completed. In
						// other MediaPlayer states the call is not valid.
						if (mediaPlayer.currentStatus == 2
								|| mediaPlayer.currentStatus == 3
								|| mediaPlayer.currentStatus == 4
								|| mediaPlayer.currentStatus == 6) {
							mediaPlayer.start();
							mediaPlayer.currentStatus = 3;
							// The centre button appears only when the spinner is hidden, so the
							// two never show together.
							if (viewHolderOfTop.progressBar.getVisibility() == View.GONE) {
								viewHolderOfTop.rlCentralButton.setVisibility(View.VISIBLE);
							} else {
								viewHolderOfTop.rlCentralButton.setVisibility(View.GONE);
							}
							viewHolderOfTop.ivPlay.setVisibility(View.GONE);
							viewHolderOfTop.ivPause.setVisibility(View.VISIBLE);
							hideBarHandler.postDelayed(hideBarRunnable, 2000);
						}
					}
				};
				pauseHandler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						if (mediaPlayer.currentStatus == 3
								|| mediaPlayer.currentStatus == 4) {
							mediaPlayer.pause();
							mediaPlayer.currentStatus = 4;
							viewHolderOfTop.rlControlButtom.setVisibility(View.VISIBLE);
							if (viewHolderOfTop.progressBar.getVisibility() == View.GONE) {
								viewHolderOfTop.rlCentralButton.setVisibility(View.VISIBLE);
							} else {
								viewHolderOfTop.rlCentralButton.setVisibility(View.GONE);
							}
							viewHolderOfTop.ivPlay.setVisibility(View.VISIBLE);
							viewHolderOfTop.ivPause.setVisibility(View.GONE);
						}
					}
				};
				stopMediaPlayer = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						// 定时器的释放
						if (updateTimer != null) {
							updateTimer.purge();
							updateTimer.cancel();
						}
						mediaPlayer.stop();
						mediaPlayer.reset();
						mediaPlayer.currentStatus = 0;
					}
				};

				// reload the player from scratch after resetMediaPlayer()
				if (isReset) {
					Logger.i(TAG, "MediaPlayer Reset");
					try {
						isReset = false;
						viewHolderOfTop.progressBar.setVisibility(View.VISIBLE);
						viewHolderOfTop.rlCentralButton.setVisibility(View.GONE);
						viewHolderOfTop.seekBar.setProgress(0);
						viewHolderOfTop.tvCurTime.setText("00:00");
						viewHolderOfTop.tvTotalTime.setText("00:00");
						// reset() comes first because setDataSource is only accepted in the idle
						// state. mStartTime is taken just after prepareAsync so onPrepared can
						// measure the load time.
						mediaPlayer.reset();
						mediaPlayer.currentStatus = 0;
						mediaPlayer.setDataSource(mSource);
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
				}

				/* mediaPlayer listeners */
				final MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						Logger.i(TAG, "mediaPlayer onPrepared");
						// Milliseconds from prepareAsync to prepared, taken from whichever of the
						// three prepare paths set mStartTime last.
						long delta = System.currentTimeMillis() - mStartTime;
						// 此处发送delta到服务器统计延时
						sendDelta(delta);
						mediaPlayer.currentStatus = 2;
						viewHolderOfTop.seekBar.setEnabled(true);
						// While the activity is paused, a prepared video is not started. The play
						// button is shown instead, so the user can resume it.
						if (!isActivityOnPause) {
							mp.start();
							StaticDBUtils.insertOne(mContext, mTopVideoInfo);
							mediaPlayer.currentStatus = 3;
							viewHolderOfTop.progressBar.setVisibility(View.GONE);
							viewHolderOfTop.ivPlay.setVisibility(View.GONE);
							viewHolderOfTop.ivPause.setVisibility(View.VISIBLE);
							hideBarHandler.postDelayed(hideBarRunnable, 2000);
						} else {
							viewHolderOfTop.progressBar.setVisibility(View.GONE);
							viewHolderOfTop.ivPlay.setVisibility(View.VISIBLE);
							viewHolderOfTop.ivPause.setVisibility(View.GONE);
						}
					}
				};
				final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						Logger.i(TAG, "mediaPlayer onCompletion");
						mediaPlayer.currentStatus = 6;
						mediaPlayer.seekTo(0);
						viewHolderOfTop.seekBar.setProgress(0);
						viewHolderOfTop.tvCurTime.setText(getTimeFormat(0));
						viewHolderOfTop.rlControlButtom.setVisibility(View.VISIBLE);
						viewHolderOfTop.rlCentralButton.setVisibility(View.VISIBLE);
						viewHolderOfTop.ivPlay.setVisibility(View.VISIBLE);
						viewHolderOfTop.ivPause.setVisibility(View.GONE);
					}
				};
				final MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Logger.i(TAG, "onError");
						mediaPlayer.currentStatus = 8;
						viewHolderOfTop.seekBar.setEnabled(false);
						viewHolderOfTop.tvCurTime.setText("00:00");
						viewHolderOfTop.seekBar.setProgress(0);
						// The toast appears only for the first error in this adapter's life,
						// because the flag is never cleared here. Later errors reload silently.
						if (!hasPromptNetWorkUnConnected) {
							hasPromptNetWorkUnConnected = true;
							viewHolderOfTop.progressBar.setVisibility(View.GONE);
							Toast.makeText(
									mContext,
									mContext.getString(R.string.network_unconnected),
									Toast.LENGTH_LONG).show();
						}
						// 网络有信号时，根据当前是否有网开始转菊花
						if (NetworkUtil.isNetworkAvailable(mContext)) {
							viewHolderOfTop.progressBar.setVisibility(View.VISIBLE);
						}
						// Each error resets and prepares the same source again. If the source
						// keeps failing, this repeats on every error.
						try {
							mStartTime = System.currentTimeMillis();
							mediaPlayer.reset();
							mediaPlayer.currentStatus = 0;
							mediaPlayer.setDataSource(mSource);
							mediaPlayer.currentStatus = 1;
							mediaPlayer.prepareAsync();
							mediaPlayer.currentStatus = 7;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Returning true marks the error as handled. With false, MediaPlayer would
						// also call the completion listener.
						return true;
					}
				};
				final MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						viewHolderOfTop.seekBar.setEnabled(true);
						viewHolderOfTop.rlCentralButton.setVisibility(View.VISIBLE);
						viewHolderOfTop.progressBar.setVisibility(View.GONE);
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							hideBarHandler.postDelayed(hideBarRunnable, 2000);
						}
					}
				};
				final MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						Logger.i(TAG, "onBufferingUpdate:" + percent);
						// percent runs 0 to 100: with a seek bar max of 1000, 40 percent gives a
						// secondary progress of 400.
						viewHolderOfTop.seekBar
								.setSecondaryProgress((int) (viewHolderOfTop.seekBar
										.getMax() * (percent / 100f)));
					}
				};
				final MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
							viewHolderOfTop.progressBar.setVisibility(View.VISIBLE);
						} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
							viewHolderOfTop.progressBar.setVisibility(View.GONE);
						}
						// Returning false leaves the info event marked as not handled.
						return false;
					}
				};
				final MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width,
							int height) {
						Logger.i(TAG, "mediaPlayer onVideoSizeChanged");
						// The argument order is height then width, matching the parameter order of
						// resetVideoSize.
						resetVideoSize(height, width,
								viewHolderOfTop.rlPlayerView.getWidth(),
								viewHolderOfTop.rlPlayerView.getHeight(),
								viewHolderOfTop.textureView);
					}
				};
				viewHolderOfTop.seekBar.setEnabled(false);
				mediaPlayer.setOnPreparedListener(onPreparedListener);
				mediaPlayer.setOnCompletionListener(onCompletionListener);
				mediaPlayer.setOnErrorListener(onErrorListener);
				mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
				mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
				mediaPlayer.setOnInfoListener(onInfoListener);
				mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);

				// The listeners are final locals of this setup, so this handler is the only way to
				// attach them again after clearMediaPlayerListener or after something else
				// replaced them on the shared player.
				resetMediaPlayerListenerHandler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						mediaPlayer.setOnPreparedListener(onPreparedListener);
						mediaPlayer
								.setOnCompletionListener(onCompletionListener);
						mediaPlayer.setOnErrorListener(onErrorListener);
						mediaPlayer
								.setOnSeekCompleteListener(onSeekCompleteListener);
						mediaPlayer
								.setOnBufferingUpdateListener(onBufferingUpdateListener);
						mediaPlayer.setOnInfoListener(onInfoListener);
						mediaPlayer
								.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
					};
				};

				/* control listener */
				viewHolderOfTop.seekBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							public void onStopTrackingTouch(SeekBar seekBar) {

							}

							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								// Only user drags seek. Progress set by the Timer also lands here
								// and must not seek. Progress 50 of max 100 on a 200000 ms video
								// seeks to 100000 ms and shows 01:40.
								if (fromUser) {
									hideBarHandler.removeCallbacks(hideBarRunnable);
									float seekPercent = ((float) progress / (float) seekBar
											.getMax());
									viewHolderOfTop.tvCurTime
											.setText(getTimeFormat((long) ((float) mediaPlayer
													.getDuration() * seekPercent)));
									mediaPlayer
											.seekTo((int) ((float) seekPercent * mediaPlayer
													.getDuration()));

									// While playing, the spinner covers the wait until
									// onSeekComplete hides it again.
									if (mediaPlayer != null
											&& mediaPlayer.isPlaying()) {
										viewHolderOfTop.rlCentralButton
												.setVisibility(View.GONE);
										viewHolderOfTop.progressBar
												.setVisibility(View.VISIBLE);
									}
								}
							}
						});
				viewHolderOfTop.ivFullScreen.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Full screen opens only from started, paused or completed. The player is
						// paused and unbound from this view first. Its position and prior status
						// go along so resetSuface can restore them on return.
						if (mediaPlayer.currentStatus == 3
								|| mediaPlayer.currentStatus == 4
								|| mediaPlayer.currentStatus == 6) {
							mediaPlayer.pause();
							mediaPlayer.setDisplay(null);
							Intent intent = new Intent(mContext,
									FullScreenVideoPlayActivity.class);
							intent.putExtra("flv", mSource);
							intent.putExtra("currentPosition",
									mediaPlayer.getCurrentPosition());
							intent.putExtra("mediaPlayerPreStatus",
									mediaPlayer.currentStatus);
							((Activity) mContext).startActivityForResult(
									intent, 0);
						}
					}
				});
				viewHolderOfTop.rlPlayerView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Tapping the video toggles the bars. They auto-hide after 2 s only while
						// the video is playing.
						if (isShowingBar) {
							viewHolderOfTop.rlControlButtom.setVisibility(View.GONE);
							viewHolderOfTop.rlCentralButton.setVisibility(View.GONE);
							isShowingBar = false;
						} else {
							hideBarHandler.removeCallbacks(hideBarRunnable);
							viewHolderOfTop.rlControlButtom.setVisibility(View.VISIBLE);
							// 缓冲失败时，progressBar会显示，rlCentralButton不显示，其他情况都显示rlCentralButton
							if (!viewHolderOfTop.progressBar.isShown()) {
								viewHolderOfTop.rlCentralButton.setVisibility(View.VISIBLE);
							}
							isShowingBar = true;
							if (mediaPlayer != null && mediaPlayer.isPlaying()) {
								hideBarHandler.postDelayed(hideBarRunnable, 2000);
							}
						}
					}
				});
				viewHolderOfTop.ivPlay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mediaPlayer.start();
						mediaPlayer.currentStatus = 3;
						viewHolderOfTop.ivPlay.setVisibility(View.GONE);
						viewHolderOfTop.ivPause.setVisibility(View.VISIBLE);
						hideBarHandler.postDelayed(hideBarRunnable, 2000);
					}
				});
				viewHolderOfTop.ivPause.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mediaPlayer.pause();
						mediaPlayer.currentStatus = 4;
						viewHolderOfTop.ivPlay.setVisibility(View.VISIBLE);
						viewHolderOfTop.ivPause.setVisibility(View.GONE);
						hideBarHandler.removeCallbacks(hideBarRunnable);
					}
				});

				viewHolderOfTop.textureView
						.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
							public void onSurfaceTextureUpdated(SurfaceTexture surface) {
							}

							public void onSurfaceTextureSizeChanged(
									SurfaceTexture surface, int width,
									int height) {
								Logger.i(TAG, "onSurfaceTextureSizeChanged");
							}

							public boolean onSurfaceTextureDestroyed(
									SurfaceTexture surface) {
								Logger.i(TAG, "onSurfaceTextureDestroyed");
								if (mSurface != null) {
									try {
										if (mediaPlayer != null) {
											mediaPlayer.setSurface(null);
										}
									} catch (IllegalStateException e) {
										e.printStackTrace();
									}
									mSurface.release();
									mSurface = null;
								}
								return true;// 此处是true，自动释放surface
							};

							public void onSurfaceTextureAvailable(
									SurfaceTexture surface, int width,
									int height) {
								Logger.i(TAG, "onSurfaceTextureAvailable");
								try {
									// Status goes 1 (initialized) then 7 (preparing) to match the
									// setDataSource and prepareAsync calls. If any call throws,
									// the stack trace is printed and the status stays at its last
									// value.
									mSurface = new Surface(surface);
									mediaPlayer.setSurface(mSurface);
									mediaPlayer.setDataSource(mSource);
									mediaPlayer.currentStatus = 1;
									mediaPlayer.setAudioStreamType(
											AudioManager.STREAM_MUSIC);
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
							}
						});

			}

			// 作者信息和视频操作按钮：每次绑定都刷新，换视频后显示新视频的数据
			viewHolderOfTop.ibtnAddIdol.setOnClickListener(addIdolOnClickListener);
			viewHolderOfTop.btnGiveFlower.setOnClickListener(giveFlowerOnClickListener);
			viewHolderOfTop.btnReward.setOnClickListener(rewardOnClickListener);
			viewHolderOfTop.btnCollection.setOnClickListener(collectionOnClickListener);
			viewHolderOfTop.ibtnShare.setOnClickListener(shareOnClickListener);
			viewHolderOfTop.ivUserPic.setOnClickListener(userPicOnClickListener);
			Picasso.with(mContext).load(mTopVideoInfo.userPic).into(viewHolderOfTop.ivUserPic);
			viewHolderOfTop.tvAuthorName.setText(mTopVideoInfo.nickname);
			viewHolderOfTop.tvCaption.setText(mTopVideoInfo.title);
			// saveTime must be numeric when present, because Long.valueOf throws on anything else.
			if(mTopVideoInfo.saveTime != null && !"".equals(mTopVideoInfo.saveTime)){
				viewHolderOfTop.tvVideoIntroduction.setText("("+TimeDifferenceUtil.getTimeDiff(Long.valueOf(mTopVideoInfo.saveTime))+")  " + mTopVideoInfo.adwords);
			}else{
				viewHolderOfTop.tvVideoIntroduction.setText(mTopVideoInfo.adwords);
			}
			viewHolderOfTop.tvFlowerCount.setText(String.valueOf(flowerCount));
			viewHolderOfTop.tvRewardCount.setText(String.valueOf(rewardCount));
			break;

		case VIEWTYPE_SECTION:
			ViewHolderOfSection holderSection;
			if(convertView != null && (convertView.getTag() instanceof ViewHolderOfSection)){
				view = convertView;
				holderSection = (ViewHolderOfSection) view.getTag();
			}else{
				holderSection = new ViewHolderOfSection();
				view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_section_video_detail, null);
				holderSection.tab2 = (TextView) view.findViewById(R.id.tv_tab2);
				holderSection.tab3 = (TextView) view.findViewById(R.id.tv_tab3);
				holderSection.tab2_selected = (ImageView) view.findViewById(R.id.iv_tab2_selected_icon);
				holderSection.tab3_selected = (ImageView) view.findViewById(R.id.iv_tab3_selected_icon);
				view.setTag(holderSection);
			}
			
			
			//set listeners
			holderSection.tab2.setOnClickListener(tab2OnClickListener);
			holderSection.tab3.setOnClickListener(tab3OnClickListener);
			
			//set data
			if(currentTab == 2){
				holderSection.tab2_selected.setVisibility(View.VISIBLE);
				holderSection.tab3_selected.setVisibility(View.INVISIBLE);
				holderSection.tab2.setTextColor(0xFFFF8000);
				holderSection.tab3.setTextColor(Color.BLACK);
			}else{
				holderSection.tab2_selected.setVisibility(View.INVISIBLE);
				holderSection.tab3_selected.setVisibility(View.VISIBLE);
				holderSection.tab2.setTextColor(Color.BLACK);
				holderSection.tab3.setTextColor(0xFFFF8000);
			}
			
			break;
			
		case VIEWTYPE_ITEM:
			
			//ITEM -- tab3
			if(currentTab == 3){
				if(mCommentList.size() > 0){
					ViewHolderOfItemComment holderItemComment;
					if(convertView != null && (convertView.getTag() instanceof ViewHolderOfItemComment)){
						view = convertView;
						holderItemComment = (ViewHolderOfItemComment) view.getTag();
					}else{
						holderItemComment = new ViewHolderOfItemComment();
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_item_comment, null);
						holderItemComment.ivUserPic = (ImageView) view.findViewById(R.id.iv_comment_user_pic);
						holderItemComment.tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
						holderItemComment.tvCommentTime = (TextView) view.findViewById(R.id.tv_comment_time);
						holderItemComment.tvCommentContent = (CheckedTextView) view.findViewById(R.id.tv_comment_content);
						view.setTag(holderItemComment);
					}
					
					//set data to view
					CommentInfo commentInfo = mCommentList.get(position - 2);
					Picasso.with(mContext).load(commentInfo.big).fit().into(holderItemComment.ivUserPic);
					holderItemComment.tvUserName.setText(commentInfo.nick);
					// The time must be a numeric string; Long.valueOf throws otherwise.
					holderItemComment.tvCommentTime.setText(TimeDifferenceUtil.getTimeDiff(Long.valueOf(commentInfo.time)));
					holderItemComment.tvCommentContent.setText(commentInfo.comment);
					holderItemComment.tvCommentContent.setOnClickListener(new CommentClickListener(position));
					// The checked state comes from the map, not the recycled view. This stops a
					// reused view from carrying another row's expanded state.
					int lastCheckedPosition = mLastCheckedComment.keyAt(0);
					if(lastCheckedPosition == position){
						boolean status = mLastCheckedComment.valueAt(0);
						holderItemComment.tvCommentContent.setChecked(status);
					}else{
						holderItemComment.tvCommentContent.setChecked(false);
					}
					
				}else{
					// An error takes priority over the no-comment hint. With neither flag set, the
					// list is taken to be still loading.
					if(isLoadingError){
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_network_error_hint, null);
						Button btnRetry = (Button) view.findViewById(R.id.btn_retry);
						btnRetry.setOnClickListener(btnRetryClickListener);
					}else if(isNoComment){
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_no_comment, null);
					}else{
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_loading, null);
					}
				}
				
				
				
			}
			//ITEM -- tab1、tab2
			else {
				if(mVideoList.size() > 0){
					ViewHolderOfItemVideo holderItemVideo;
					if(convertView != null && (convertView.getTag() instanceof ViewHolderOfItemVideo)){
						view = convertView;
						holderItemVideo = (ViewHolderOfItemVideo) view.getTag();
					}else{
						holderItemVideo = new ViewHolderOfItemVideo();
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_item_video, null);
						holderItemVideo.rlVideoItem = (RelativeLayout) view.findViewById(R.id.rl_video_item);
						holderItemVideo.ivVideoPic = (ImageView) view.findViewById(R.id.iv_pic);
						holderItemVideo.tvClick = (TextView) view.findViewById(R.id.tv_click);
						holderItemVideo.tvVideoTitle = (TextView) view.findViewById(R.id.tv_title);
						holderItemVideo.tvAuthorName = (TextView) view.findViewById(R.id.tv_author);
						holderItemVideo.tvGameName = (TextView) view.findViewById(R.id.tv_game_name);
						holderItemVideo.ivUserType = (ImageView) view.findViewById(R.id.iv_user_type);
						view.setTag(holderItemVideo);
					}
					
					//set data to view
					VideoInfo videoInfo = mVideoList.get(position - 2);
					
					Picasso.with(mContext).load(videoInfo.big).fit().into(holderItemVideo.ivVideoPic);
					// click must parse as a number. Above 100000 it is shown in units of 10000
					// with one decimal, e.g. 123456 -> 12.3456 -> "12.3万". Exactly 100000 or less
					// shows the raw string.
					double dClickCount = Double.valueOf(videoInfo.click);
					if(dClickCount > 100000){
						dClickCount = dClickCount / 10000;
						// DecimalFormat rounds half-even by default.
						DecimalFormat df = new DecimalFormat("0.0");
						
						//保留一位小数
						String result = df.format(dClickCount);
						char last = result.charAt(result.length() -1);
						//判断末位是否为0
						if("0".equals(last+"")){
							//取出'.'前面的整数
							String integer = result.substring(0, result.length() - 2);
							//加上".0"
							result = integer + ".0";
						}
						
						//显示
						holderItemVideo.tvClick.setText(result + "万");
					}else{
						holderItemVideo.tvClick.setText(videoInfo.click);
					}
					
					holderItemVideo.rlVideoItem.setTag(videoInfo);
					holderItemVideo.rlVideoItem.setOnClickListener(relativeVideoOnClickListener);
					holderItemVideo.tvVideoTitle.setText(videoInfo.title);
					holderItemVideo.tvAuthorName.setText(videoInfo.nickname);
					if(currentTab == 2){
						holderItemVideo.tvGameName.setVisibility(View.VISIBLE);
						holderItemVideo.tvGameName.setText("["+videoInfo.game+"]");
					}else{
						holderItemVideo.tvGameName.setVisibility(View.INVISIBLE);
					}
				}else{
					// The video tabs have no "empty" hint. With no error flag, an empty list
					// always shows the loading view.
					if(isLoadingError){
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_network_error_hint, null);
						Button btnRetry = (Button) view.findViewById(R.id.btn_retry);
						btnRetry.setOnClickListener(btnRetryClickListener);
					}else{
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_loading, null);
					}
				}
				
			}
			break;
		default:
			break;
		}
		return view;
	}

	private View.OnClickListener btnRetryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The retry listener is chosen by currentTab and called without a null check.
			if (currentTab == 2) {
				Logger.i(TAG, "tab2BtnRetryClickListener");
				tab2RetryBtnClickListener.tab2RetryBtnClick();
			} else {
				Logger.i(TAG, "tab3BtnRetryClickListener");
				tab3RetryBtnClickListener.tab3RetryBtnClick();
			}
		}
	};

	/* ViewHolders */
	class ViewHolderOfTop {
		RelativeLayout rlCentralButton;
		RelativeLayout rlControlButtom;
		RelativeLayout rlPlayerView;
		ImageView ivPlay;
		ImageView ivPause;
		ImageView ivFullScreen;

		TextView tvCurTime, tvTotalTime;
		TextView tvCaption;
		TextureView textureView;
		ProgressBar progressBar;
		SeekBar seekBar;

		ImageView ivUserPic;
		TextView tvAuthorName;
		TextView tvVideoIntroduction;
		ImageButton ibtnAddIdol;
		ImageButton ibtnShare;
		Button btnGiveFlower;
		Button btnReward;
		Button btnCollection;
		TextView tvFlowerCount;
		TextView tvRewardCount;
	}

	class ViewHolderOfSection {
		TextView tab2;
		TextView tab3;
		ImageView tab2_selected;
		ImageView tab3_selected;
	}

	class ViewHolderOfItemVideo {
		RelativeLayout rlVideoItem;
		ImageView ivVideoPic;
		TextView tvClick;
		TextView tvVideoTitle; // 视频的标题
		TextView tvAuthorName; // 用户名
		TextView tvGameName; // 游戏名
		ImageView ivUserType; // vip类型标志
	}

	class ViewHolderOfItemComment {
		ImageView ivUserPic; // 用户图像的数据
		TextView tvUserName; // 评论的用户名
		TextView tvCommentTime; // 评论的时间
		CheckedTextView tvCommentContent; // 评论的内容
	}

	/**
	 * After this call the player reports nothing to this adapter until
	 * resetMediaPlayerListenerHandler attaches the listeners again.
	 */
	public void clearMediaPlayerListener() {
		mediaPlayer.setOnPreparedListener(null);
		mediaPlayer.setOnBufferingUpdateListener(null);
		mediaPlayer.setOnCompletionListener(null);
		mediaPlayer.setOnErrorListener(null);
		mediaPlayer.setOnInfoListener(null);
		mediaPlayer.setOnSeekCompleteListener(null);
		mediaPlayer.setOnVideoSizeChangedListener(null);
	}

	@SuppressLint("NewApi")
	public void resetVideoSize(int videoHeight, int videoWidth,
			int layoutWidth, int layoutHeight, TextureView textureView) {
		Logger.i(TAG, "videoHeight:" + videoHeight + ",videoWidth:" + videoWidth
				+ ",layoutWidth:" + layoutWidth + ",layoutHeight:"
				+ layoutHeight);

		// Fits the video inside the layout while keeping its aspect ratio. Zero or negative video
		// sizes leave the layout unchanged. A 4:3 video in a 1080x607 layout gets height 607 and
		// width 809. A 21:9 video gets width 1080 and height 1080*9/21 = 462.
		if (videoHeight > 0 && videoWidth > 0) {
			float widthCoef = (float) videoWidth / (float) videoHeight;
			float heightCoef = (float) layoutWidth / (float) layoutHeight;
			int rHeight = 0;
			int rWidth = 0;
			if (widthCoef < heightCoef) {
				rHeight = layoutHeight;
				rWidth = (int) (layoutHeight * widthCoef);
			} else {
				rHeight = (layoutWidth * videoHeight) / videoWidth;
				rWidth = layoutWidth;
			}
			ViewGroup.LayoutParams lp = textureView.getLayoutParams();
			lp.width = rWidth;
			lp.height = rHeight;
			textureView.setLayoutParams(lp);
		}
	}

	/**
	 * 从全屏播放返回时，重新设置surface和监听，跳到之前的播放位置并恢复之前的播放状态
	 */
	@SuppressLint("NewApi")
	public void resetSuface(int mediaPlayerPreStatus, int position) {
		// Nothing happens while no surface is held. A position of 0 keeps the
		// player where it is.
		if (mSurface != null) {
			mediaPlayer.setSurface(mSurface);
			resetMediaPlayerListenerHandler.sendEmptyMessage(0);
			if (position > 0) {
				mediaPlayer.seekTo(position);
			}
			if (mediaPlayerPreStatus == 3) {
				startHandler.sendEmptyMessage(0);
			} else if (mediaPlayerPreStatus == 4) {
				pauseHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 新视频加载时，从头开始加载
	 */
	public void resetMediaPlayer(String source) {
		// Both flags make the next getView of the top row rebuild the handlers and reload from the
		// new source. notifyDataSetChanged triggers that getView.
		flag = true;
		isReset = true;
		mSource = source;
		notifyDataSetChanged();
	}

	public void pauseMediaPlayer() {
		// The handler exists only after the top row has been set up once. Until then this call
		// does nothing. The message code is not read.
		if (pauseHandler != null)
			pauseHandler.sendEmptyMessage(100);
	}

	public void stopMediaPlayer() {
		if (stopMediaPlayer != null) {
			stopMediaPlayer.sendEmptyMessage(101);
		}
	}

	public boolean isCheckedComment() {
		// A comment that was unchecked again keeps its position as key with value false, so its
		// stored value is tested too. The -1 entry from clearLastCheckedPos also gives false.
		int checkedCommentPosition = mLastCheckedComment.keyAt(0);
		if (checkedCommentPosition != -1 && mLastCheckedComment.valueAt(0)) {
			return true;
		}
		return false;
	}

	public void clearLastCheckedPos() {
		mLastCheckedComment.clear();
		// -1 is the marker for "no comment", since list positions are never negative.
		mLastCheckedComment.put(-1, false);
	}

	/* 一些功能函数 */
	/**
	 *根据总毫秒数，MessageForMat.format方法将时间格式化成如文本，系统会自动对其截断或补零
	 */
	private String getTimeFormat(long timeMillisionSeconds) {
		try {
			// Minutes are not capped at 59: 125000 ms gives "02:05" and 3725000 ms gives "62:05".
			// Any formatting failure gives "00:00".
			return MessageFormat.format("{0,number,00}:{1,number,00}",
					timeMillisionSeconds / 1000 / 60,
					timeMillisionSeconds / 1000 % 60);
		} catch (Exception e) {
			return "00:00";
		}
	}

	/**
	 * 发送加载时间
	 */
	private void sendDelta(long delta) {
		Logger.i(TAG, "delta:" + delta);
		String url = PrivetixApplication.LOAD_TIME_URL;
		RequestParams params = new RequestParams();
		// The load time goes out as "lt" in milliseconds and the platform as "st". The response
		// handler is empty, so the result is ignored.
		params.put("lt", String.valueOf(delta));
		params.put("st", "android");
		AsyncNetClient.get(url, params, new AsyncHttpResponseHandler() {

		});
	}

	/**
	 * 送花成功后累加显示的花数
	 */
	public void addFlowerCount(Integer count) {
		flowerCount += count;
		notifyDataSetChanged();
	}

	/**
	 * 打赏成功后累加显示的打赏数
	 */
	public void addRewardCount(Integer count) {
		rewardCount += count;
		notifyDataSetChanged();
	}

	private static int parseCount(String count) {
		try {
			return Integer.parseInt(count);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/* 一些接口呼叫 */
	public interface tab2ClickListener {
		void tab2Click();
	}

	public interface tab3ClickListener {
		void tab3Click();
	}

	public interface tab2RetryBtnClickListener {
		void tab2RetryBtnClick();
	}

	public interface tab3RetryBtnClickListener {
		void tab3RetryBtnClick();
	}

	public interface relativeVideoClickListener {
		void relativeVideoClick(VideoInfo currentVideoInfo, VideoInfo videoInfo);
	}

	public interface giveFlowerClickListener {
		void giveFlowerClick(View button);
	}

	public interface rewardClickListener {
		void rewardClick(View button);
	}

	public interface collectionVideoClickListener {
		void collectionVideoClick(View button);
	}

	public interface commentContentClickListener {
		void commentContentClick(CheckedTextView checkedContent, int position);
	}

	public interface addIdolClickListener {
		void addIdolClick(View button);
	}

	private tab2ClickListener tab2Listener;
	private tab3ClickListener tab3Listener;
	private tab2RetryBtnClickListener tab2RetryBtnClickListener;
	private tab3RetryBtnClickListener tab3RetryBtnClickListener;
	private relativeVideoClickListener mRelativeVideoClickListener;
	private giveFlowerClickListener mGiveFlowerClickListener;
	private rewardClickListener mRewardClickListener;
	private collectionVideoClickListener mCollectionVideoClickListener;
	private commentContentClickListener mContentClickListener;
	private addIdolClickListener mAddIdolClickListener;

	public void setOnTab2ClickListener(tab2ClickListener listener) {
		tab2Listener = listener;
	}

	public void setOnTab3ClickListener(tab3ClickListener listener) {
		tab3Listener = listener;
	}

	public void setOnTab2RetryBtnClickListener(tab2RetryBtnClickListener listener) {
		tab2RetryBtnClickListener = listener;
	}

	public void setOnTab3RetryBtnClickListener(tab3RetryBtnClickListener listener) {
		tab3RetryBtnClickListener = listener;
	}

	public void setOnRelativeVideoClickListener(relativeVideoClickListener listener) {
		mRelativeVideoClickListener = listener;
	}

	public void setOnGiveFlowerClickListener(giveFlowerClickListener listener) {
		mGiveFlowerClickListener = listener;
	}

	public void setOnRewardClickListener(rewardClickListener listener) {
		mRewardClickListener = listener;
	}

	public void setOnCollectionVideoClickListner(collectionVideoClickListener listener) {
		mCollectionVideoClickListener = listener;
	}

	public void setOnCommentContentClickListener(commentContentClickListener listener) {
		mContentClickListener = listener;
	}

	public void setOnAddIdolClickListener(addIdolClickListener listener) {
		mAddIdolClickListener = listener;
	}

	private View.OnClickListener tab2OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.i(TAG, "tab2OnClickListener");
			// currentTab changes before the callback, so the callback already sees the new tab.
			if (tab2Listener != null && currentTab != 2) {
				currentTab = 2;
				tab2Listener.tab2Click();
			}
		}
	};

	private View.OnClickListener tab3OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.i(TAG, "tab3OnClickListener");
			if (tab3Listener != null && currentTab != 3) {
				currentTab = 3;
				tab3Listener.tab3Click();
			}
		}
	};

	/**
	 * 点击相关视频：头部换成被点的视频并从头加载播放，再通知activity
	 */
	private View.OnClickListener relativeVideoOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			VideoInfo clickVideoInfo = (VideoInfo) v.getTag();
			VideoInfo preVideoInfo = mTopVideoInfo;
			if (!preVideoInfo.id.equals(clickVideoInfo.id)) {
				mTopVideoInfo = clickVideoInfo;
				flowerCount = parseCount(clickVideoInfo.flower);
				rewardCount = 0;
				resetMediaPlayer(clickVideoInfo.flv);
			}
			if (mRelativeVideoClickListener != null) {
				mRelativeVideoClickListener.relativeVideoClick(preVideoInfo, clickVideoInfo);
			}
		}
	};

	private View.OnClickListener giveFlowerOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mGiveFlowerClickListener != null) {
				mGiveFlowerClickListener.giveFlowerClick(v);
			}
		}
	};

	private View.OnClickListener rewardOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mRewardClickListener != null) {
				mRewardClickListener.rewardClick(v);
			}
		}
	};

	private View.OnClickListener collectionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCollectionVideoClickListener != null) {
				mCollectionVideoClickListener.collectionVideoClick(v);
			}
		}
	};

	private View.OnClickListener addIdolOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mAddIdolClickListener != null) {
				mAddIdolClickListener.addIdolClick(v);
			}
		}
	};

	private View.OnClickListener shareOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((VideoDetailActivity) mContext).share(mTopVideoInfo);
		}
	};

	private View.OnClickListener userPicOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The author page is chosen by the top video's bid; the nickname is the screen title.
			String baseUrl = "http://m.videoportal.example/mobile/home_action-card_bid-" + mTopVideoInfo.bid + ".html?from=android&privetixMobile=1";
			Intent intent = new Intent(mContext, LieyouActivity.class);
			intent.putExtra("baseUrl", baseUrl);
			intent.putExtra("title", mTopVideoInfo.nickname);
			mContext.startActivity(intent);
		}
	};

	/* 一些内部类 */
	private class CommentClickListener implements View.OnClickListener {
		/**
		 * This is a list position, not a comment index. It has the same meaning as the keys in
		 * mLastCheckedComment.
		 */
		private int position;

		public CommentClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			CheckedTextView tv = (CheckedTextView) v;

			int lastCheckedPos = mLastCheckedComment.keyAt(0);
			boolean lastCheckedCommentStatus = mLastCheckedComment.valueAt(0);

			// 清除上一次被选择的项
			mLastCheckedComment.clear();
			// A new comment becomes checked. Clicking the same comment again flips its state. Only
			// one entry is kept, so at most one comment is checked at a time.
			if (lastCheckedPos != position) {
				// 如果不是上一次点击的项的话，选择项为true，其他项为false
				tv.setChecked(true);
				mLastCheckedComment.put(position, true);
			} else {
				// 如果是上一次点击的项的话，状态和之前正好相反
				if (lastCheckedCommentStatus) {
					tv.setChecked(false);
					mLastCheckedComment.put(position, false);
				} else {
					tv.setChecked(true);
					mLastCheckedComment.put(position, true);
				}
			}
			// Redraws all rows so the previously checked row, possibly on another recycled view,
			// loses its check.
			notifyDataSetChanged();
			if (mContentClickListener != null) {
				mContentClickListener.commentContentClick(tv, position);
			}
		}

	}

}
