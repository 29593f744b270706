/*
 * Plays a video full screen on a media player shared through the application object, picking up
 * that player's current state instead of always loading the video again. Surface callbacks decide
 * whether to resume, stay paused or prepare the URL from the launching intent, and the player's
 * listeners drive the seek bar, loading animation, control bars and a fallback URL after errors or
 * a stalled start. A background thread parses an XML caption file and, when it holds entries,
 * starts a timer that posts the current caption to the UI thread. Pausing can open an advert
 * dialog. Leaving sends a broadcast carrying the player's status and position, then detaches this
 * activity's surface from the player.
 */
package com.privetix.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.CaptionInfo;
import com.privetix.android.entity.CommonADInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.EscapeUtils;
import com.privetix.android.tools.HtmlFilter;
import com.privetix.android.tools.thirdParty.AdControler;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FullScreenVideoPlayActivity extends SherlockActivity implements
		View.OnClickListener {
	private static final String TAG = "FullScreenVideoPlayActivity";
	private RelativeLayout rlVideoLayout;
	SurfaceView surfaceView;
	private ImageView ivContralbarPlay;
	private ImageView ivContralbarPause;
	private ImageView ivBack;
	private ImageView ivCentralPlay;
	private ImageView ivCentralPause;
	private TextView tvCurTime;
	private TextView tvTotalTime;
	private TextView tvTitle;
	private TextView tvIntroduction;
	private TextView tvQuality;
	private TextView tvCaption;
	private SeekBar mSeekBar;
	private RelativeLayout rlControlButtom;
	private RelativeLayout rlTitle;
	private RelativeLayout rlCentralButton;
	private ImageView loadingImage;

	String videoUrl;
	private String infoFileUrl;
	String privetixVideoUrl;
	private String videoTitle;
	private String videoIntroduction;
	private String videoQuality;
	/**
	 * True while the title and control bars are visible; captionHandler changes the caption only
	 * while this is false, and showBar and hideBar keep it in step.
	 */
	private boolean isShowingBar = true;
	/**
	 * Limits the network-error toast in onError to one per activity instance, even though each
	 * error triggers another prepare attempt.
	 */
	private boolean hasPromptNetWorkUnConnected = false;

	private ArrayList<CaptionInfo> captionList;
	private Timer captionTimer;
	/**
	 * Set under the activity's lock in onDestroy; requestCaptionFile checks it under the same
	 * lock, so a parse that finishes after destruction never starts captionTimer.
	 */
	private boolean isCaptionReleased = false;

	private Timer updateTimer;

	/**
	 * Caption message codes: STAY shows msg.obj as the caption, NOT_STAY clears and hides the
	 * caption view.
	 */
	private static final int CAPTION_STAY = 1;
	private static final int CAPTION_NOT_STAY = 0;

	private static final int CAPTION_REFRESH_INTERVAL = 200; // 字幕刷新间隔

	/**
	 * Shared player from the application; its currentStatus field is written here after every
	 * state change and also read by the activity that opened this one through the broadcast sent
	 * in finishActivity.
	 */
	PrivetixApplication.SingleTonMediaPlayer mediaPlayer;
	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
	 * finishes the activity.
	 */
	private long mExitTime;
	/**
	 * Start offset in milliseconds taken from the intent; onPrepared seeks to it when it is above
	 * zero.
	 */
	private int currentPosition;
	Button tvVideoSrcFlag = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_full_screen_video_play);

		// pause image loading work
		PrivetixApplication.getInstance().imageCacheLoader.setPauseWork(true);

		mediaPlayer = PrivetixApplication.getInstance().mediaPlayer;

		initView();
		getDataFromIntent();
		// Runs on its own thread, so captions may arrive after playback has started, or never if
		// the URL is empty or parsing fails.
		requestCaption(infoFileUrl);

		if (videoTitle != null) {
			tvTitle.setText(videoTitle);
		}
		if (videoIntroduction != null) {
			tvIntroduction.setText(videoIntroduction);
		}
		setVideoQuality(videoQuality);

		initListener();

		if (savedInstanceState != null) {
			getPreStatus(savedInstanceState);
		}

		// Read after the intent and saved state have been applied; when set, the introduction text
		// is cleared, onPrepared keeps the video paused while the activity is paused, and
		// onDestroy resets the shared player.
		isZhanwaiVideo = getIntent().getBooleanExtra("isZhanwaiVideo", false);
		if(isZhanwaiVideo){
			tvIntroduction.setText("");
		}

	}

	private void initListener() {
		// Registers the surface callbacks, every player listener, the fallback-source handler, the
		// seek bar listener and the 200 ms timer that refreshes the time labels while status is 3.
		final SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 创建SurfaceHolder的回调函数，用来监视surface的生命周期的变化。
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Logger.i(TAG, "surfaceCreatedsurfaceCreated");

				// Sizes the surface to the video's aspect ratio before attaching it; a player with
				// no video size yet gives 0 and resetVideoSize then leaves the layout unchanged.
				int vWidth = mediaPlayer.getVideoWidth();
				int vHeight = mediaPlayer.getVideoHeight();
				resetVideoSize(vWidth, vHeight, rlVideoLayout, surfaceView);

				Surface surface = holder.getSurface();
				try {
					mediaPlayer.setDisplay(holder);
				} catch (IllegalArgumentException e) {
					// When setDisplay throws on an invalid surface, the stack is scanned for this
					// same method appearing again deeper down; if it does not, the view is hidden
					// and shown and the method returns without touching playback.
					if (!surface.isValid()) {
						StackTraceElement[] elements = Thread.currentThread()
								.getStackTrace();
						StackTraceElement w = elements[2];
						String wclass = w.getClassName() + "." + w.getMethodName();
						boolean isRecursived = false;
						for (int i = 3; i < elements.length; i++) {
							StackTraceElement element = elements[i];
							String s = element.getClassName() + "."
									+ element.getMethodName();
							// A repeat of the frame at index 2 deeper in the stack counts as
							// recursion; then the whole trace is sent to the analytics agent on
							// API 14 and above, and the method carries on to the playback logic.
							if (wclass.equals(s)) {
								isRecursived = true;
								if (Build.VERSION.SDK_INT >= 14) {
									StringBuilder error = new StringBuilder();
									for (int j = 0; j < elements.length; j++) {
										StackTraceElement element2 = elements[j];
										error.append(element2.toString() + "\n");
									}
									MobclickAgent.reportError(
											FullScreenVideoPlayActivity.this,
											error.toString());
								}
							}
						}

						if (!isRecursived) {
							surfaceView.setVisibility(View.INVISIBLE);
							surfaceView.setVisibility(View.VISIBLE);
							return;
						}
					}
				}

				// On API 11 and above the shared player is reused as it is, already prepared;
				// below that it is reset and the video URL is prepared again, with onPrepared
				// starting playback.
				if (Build.VERSION.SDK_INT >= 11) {
					// The launching intent's status, 3 by default: with 3 the video resumes unless
					// onPause paused it, in which case it stays paused and the advert is offered;
					// with 4 the controls and current time are shown while it stays paused.
					int check = getIntent().getIntExtra("mediaPlayerPreStatus",
							3);
					if (check == 3) {
						if (videoPausedAfterActivityOnPause) {
							// After a click on the advert the dialog is not shown again; the flag
							// is cleared once checkToShowAd shows the dialog.
							if (!isAdClicked) {
								checkToShowAd();
							}

							mediaPlayer.pause();
							mediaPlayer.currentStatus = 4;
							showCentralPlayButton(true);
							videoPausedAfterActivityOnPause = false;
						} else {
							mediaPlayer.start();
							mediaPlayer.currentStatus = 3;
							showCentralPlayButton(false);
							hideBar();
						}
					} else if (check == 4) {
						showCentralPlayButton(true);
						showBar();
						int currentTime = mediaPlayer.getCurrentPosition();
						int totalTime = mediaPlayer.getDuration();
						updateTime(currentTime, totalTime);
						checkToShowAd();
					}
				} else {

					mediaPlayer.reset();
					mediaPlayer.currentStatus = 0;

					try {
						// Marks each step in currentStatus as it happens (0 after reset, 1 after
						// setDataSource, 7 after prepareAsync) so the listeners and the seek bar
						// can tell where the player is.
						mediaPlayer.setDataSource(videoUrl);
						mediaPlayer.currentStatus = 1;
						mediaPlayer.prepareAsync();
						mediaPlayer.currentStatus = 7;
						showProgressBar();
						showBar();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						Toast.makeText(FullScreenVideoPlayActivity.this,
								getString(R.string.network_unconnected),
								Toast.LENGTH_LONG).show();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				Logger.i(TAG, "surfaceChanged");
				// 当surface的尺寸发生改变时会被调用，当SurfaceView的viewport发生改变时，
				// 比如说当 从横屏变为竖屏或从竖屏变为横屏时
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Logger.i(TAG, "surfaceDestroyed");
			}
		});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Logger.i(TAG, "onPrepared");
				Logger.i(TAG, "isActivityPaused == " + isActivityPaused);
				// An open advert dialog, or a paused activity playing an isZhanwaiVideo video,
				// keeps the freshly prepared player paused instead of starting it.
				if (adDialog != null && adDialog.isShowing()) {
					try {
						mediaPlayer.pause();
						mediaPlayer.currentStatus = 4;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (isActivityPaused && isZhanwaiVideo) {

					try {
						mediaPlayer.pause();
						mediaPlayer.currentStatus = 4;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mSeekBar.setEnabled(true);

					mp.start();
					mediaPlayer.currentStatus = 3;
					// With a saved offset the loading animation stays up until onSeekComplete
					// hides it; otherwise it is hidden now and the bars are hidden 2000 ms later
					// if still playing.
					if (currentPosition > 0) {
						mp.seekTo(currentPosition);
					} else {
						hideProgressBar();
						hideBarHandler.postDelayed(hideBarRunnable, 2000);
						showCentralPlayButton(false);
					}
					// Asks mVideoSrcHandler to check 10 seconds later whether playback actually
					// began, so a source that prepares but never plays can be replaced.
					mVideoSrcHandler.sendEmptyMessageDelayed(8888, 10000);
				}
			}
		});

		mediaPlayer
				.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width,
							int height) {
						int vWidth = mediaPlayer.getVideoWidth();
						int vHeight = mediaPlayer.getVideoHeight();
						resetVideoSize(vWidth, vHeight, rlVideoLayout,
								surfaceView);
					}
				});

		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Maps the buffered percentage onto the seek bar range, for example 40 percent of
				// a maximum of 1000 gives a secondary progress of 400.
				mSeekBar.setSecondaryProgress((int) (percent / 100.0f * mSeekBar
						.getMax()));
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Logger.i(TAG, "mediaPlayer onCompletion");

				// After completion the player is rewound to the start and the play button and bars
				// are shown, so the next tap on play restarts from zero; the duration is reported
				// to the analytics agent as an event value.
				mediaPlayer.currentStatus = 6;

				mSeekBar.setProgress(0);
				tvCurTime.setText(getTimeFormat(0));
				mediaPlayer.seekTo(0);
				showCentralPlayButton(true);
				showBar();

				int duration = mediaPlayer.getDuration();

				Map<String, String> map_value = new HashMap<String, String>();
				map_value.put("type", "popular");
				map_value.put("artist", "JJLin");

				MobclickAgent.onEventValue(FullScreenVideoPlayActivity.this,
						"music", map_value, duration);
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Logger.i(TAG, "mediaPlayer onError");

				// A URL containing the fixed host prefix is swapped for the flv_privetix URL from
				// the intent when that one is non-empty; any other URL is simply prepared again.
				if (videoUrl.indexOf("http://g3.letv.cn/") != -1) {
					if (privetixVideoUrl != null && !"".equals(privetixVideoUrl)) {
						videoUrl = privetixVideoUrl;
					}
				}
				mediaPlayer.currentStatus = 8;

				mSeekBar.setProgress(0);
				tvCurTime.setText(getTimeFormat(0));

				if (!hasPromptNetWorkUnConnected) {
					hasPromptNetWorkUnConnected = true;
					Logger.i("spy", "isZhanwaiVideo == " + isZhanwaiVideo);
					if(!isZhanwaiVideo){
						Toast.makeText(FullScreenVideoPlayActivity.this,
								getString(R.string.network_unconnected),
								Toast.LENGTH_LONG).show();
					}
				}
				showBar();
				try {
					mediaPlayer.reset();
					mediaPlayer.currentStatus = 0;
					mediaPlayer.setDataSource(videoUrl);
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
				// Returning true tells MediaPlayer the error is handled, so the completion
				// listener is not called for it.
				return true;
			}
		});

		mVideoSrcHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.e(TAG, "mVideoSrcHandler handleMessage");
				Log.e(TAG,
						"mVideoSrcHandler mediaPlayer.isPlaying() == "
								+ mediaPlayer.isPlaying());
				// Acts only when the player is neither playing nor in the paused status 4 and the
				// URL has the fixed host prefix; then it swaps in the alternate URL, if any, and
				// prepares from scratch, as onError does.
				if (!mediaPlayer.isPlaying()
						&& mediaPlayer.currentStatus != 4) {
					if (videoUrl.indexOf("http://g3.letv.cn/") != -1) {
						if (privetixVideoUrl != null && !"".equals(privetixVideoUrl)) {
							videoUrl = privetixVideoUrl;
						}
						mediaPlayer.currentStatus = 8;

						mSeekBar.setProgress(0);
						tvCurTime.setText(getTimeFormat(0));

						showBar();
						try {
							mediaPlayer.reset();
							mediaPlayer.currentStatus = 0;
							mediaPlayer.setDataSource(videoUrl);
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
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Buffering start shows the loading animation; buffering end hides it and
				// schedules hiding the bars 2000 ms later.
				if (what == 701) { // MEDIA_INFO_BUFFERING_START
					showProgressBar();
				} else if (what == 702) { // MEDIA_INFO_BUFFERING_END
					hideProgressBar();
					hideBarHandler.postDelayed(hideBarRunnable, 2000);
				}
				return false;
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				Logger.i(TAG,
						"mediaPlayer.currentStatus == "
								+ mediaPlayer.currentStatus);

				// Only drags by the user seek; progress set by updateTime or onCompletion comes
				// through with fromUser false and is ignored.
				if (fromUser) {
					Logger.i(TAG,
							"onProgressChanged: mediaPlayer.getCurrentPosition() == "
									+ mediaPlayer.getCurrentPosition());
					// Playing, paused and completed statuses, or a player that reports it is
					// playing, all seek the same way: progress as a fraction of the bar's maximum
					// times the duration, for example 250 of 1000 with a 120000 ms video seeks to
					// 30000 ms and shows 00:30.
					if (mediaPlayer.currentStatus == 3) {
						showProgressBar();
						// Cancels the pending bar hide so the controls stay up until
						// onSeekComplete reschedules it.
						hideHanlerRemoveCallBack();
						float interpolation = (float) progress
								/ seekBar.getMax();
						tvCurTime.setText(getTimeFormat((long) (mediaPlayer
								.getDuration() * interpolation)));
						mediaPlayer.seekTo((int) (interpolation * mediaPlayer
								.getDuration()));
					} else if (mediaPlayer.currentStatus == 4) {
						showProgressBar();
						hideHanlerRemoveCallBack();
						float interpolation = (float) progress
								/ seekBar.getMax();
						tvCurTime.setText(getTimeFormat((long) (mediaPlayer
								.getDuration() * interpolation)));
						mediaPlayer.seekTo((int) (interpolation * mediaPlayer
								.getDuration()));
					} else if (mediaPlayer.currentStatus == 6) {
						showProgressBar();
						hideHanlerRemoveCallBack();
						float interpolation = (float) progress
								/ seekBar.getMax();
						tvCurTime.setText(getTimeFormat((long) (mediaPlayer
								.getDuration() * interpolation)));
						mediaPlayer.seekTo((int) (interpolation * mediaPlayer
								.getDuration()));
					} else if (mediaPlayer.isPlaying()) {
						Logger.i(TAG, "mediaPlayer.isPlaying(), seek from user");
						showProgressBar();
						hideHanlerRemoveCallBack();
						float interpolation = (float) progress
								/ seekBar.getMax();
						tvCurTime.setText(getTimeFormat((long) (mediaPlayer
								.getDuration() * interpolation)));
						mediaPlayer.seekTo((int) (interpolation * mediaPlayer
								.getDuration()));
					}
				}
			}
		});

		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				Logger.i(TAG,
						"onSeekComplete: mp.getCurrentPosition() == "
								+ mp.getCurrentPosition());

				mSeekBar.setEnabled(true);
				hideProgressBar();
				// Rescheduling the hide only while playing leaves the controls visible when the
				// seek happened in a paused or completed state.
				if (mediaPlayer.isPlaying()) {

					hideBarHandler.postDelayed(hideBarRunnable, 2000);

				}
			}
		});

		updateTimer = new Timer();
		// Runs on a timer thread and reads the player there, but posts the label and seek bar
		// update to the UI thread, since views may only change on it.
		updateTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (mediaPlayer.currentStatus == 3) {
					final int currentTime = mediaPlayer.getCurrentPosition();
					final int totalTime = mediaPlayer.getDuration();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateTime(currentTime, totalTime);
						}
					});
				}
			}
		}, 0, 200L);
	}

	public void resetVideoSize(int videoWidth, int videoHeight,
			RelativeLayout rl, SurfaceView sv) {
		// Fits the video inside the container without stretching: a wider video fills the width, a
		// taller one fills the height. For 1280x720 in a 1920x1200 layout it sets 1920x1080; for
		// 640x480 in 1920x1080 it sets 1440x1080. Zero video sizes leave the layout as it is.
		if (videoHeight > 0 && videoWidth > 0) {
			float ra1 = ((float) videoWidth) / ((float) videoHeight);
			int w = rl.getWidth();
			int h = rl.getHeight();
			float ra2 = ((float) w) / ((float) h);
			int nh = ra1 < ra2 ? h : w * videoHeight / videoWidth;
			int nw = (int) (ra1 < ra2 ? h * ra1 : w);
			ViewGroup.LayoutParams localLayoutParams1 = sv.getLayoutParams();
			localLayoutParams1.width = nw;
			localLayoutParams1.height = nh;
			sv.setLayoutParams(localLayoutParams1);
		}
	}

	/**
	 * 显示当前视频清晰度
	 * 
	 * @param quality
	 */
	private void setVideoQuality(String quality) {
		// The non-empty string must parse as an integer; codes 12 to 15 choose one of four quality
		// labels and any other value leaves the label untouched.
		if (quality != null && !"".equals(quality)) {
			switch (Integer.valueOf(quality)) {
			case 12:
				tvQuality.setText(getString(R.string.videoplay_MP4_NORMAL));
				break;
			case 13:
				tvQuality.setText(getString(R.string.videoplay_MP4_HD));
				break;
			case 14:
				tvQuality.setText(getString(R.string.videoplay_MP4_HD2));
				break;
			case 15:
				tvQuality.setText(getString(R.string.videoplay_MP4_HD_720));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示当前字幕的定时器任务，每隔一段时间查询字幕内容，并将字幕显示在屏幕上
	 */
	private class captionTimerTask extends TimerTask {
		@Override
		public void run() {
			displayCurrentCaption();
		}
	}

	/**
	 * 显示当前字幕
	 */
	private void displayCurrentCaption() {
		// Works in whole seconds and only while status is 3. It finds the last caption whose start
		// is not after the current time, for starts 0, 5 and 10 a time of 7 picks index 1 and 12
		// picks index 2, while a time before the first start posts nothing. captionList is never
		// empty here, because the timer starts only for a non-empty list.
		if (mediaPlayer.currentStatus == 3) {
			int currentTime = mediaPlayer.getCurrentPosition();
			int totalTime = mediaPlayer.getDuration();

			int position = 0;

			currentTime /= 1000;
			totalTime /= 1000;

			if (currentTime <= totalTime) {

				for (int i = 0; i < captionList.size(); i++) {
					if (currentTime < captionList.get(0).getTime()) {
						position = -1;
						break;
					} else {
						if (i < captionList.size() - 1) {
							if (currentTime >= captionList.get(i).getTime()
									&& currentTime < captionList.get(i + 1)
											.getTime()) {
								position = i;

								break;
							}
						} else {
							position = i;
						}
					}
				}
			}

			if (position != -1) {
				String caption = EscapeUtils.unescape(captionList.get(position)
						.getText());
				caption = HtmlFilter.Html2Text(caption);

				Message msg = new Message();
				msg.obj = caption;
				// The caption counts as showing from its start until start plus stay, so a start
				// of 5 and stay of 3 gives CAPTION_STAY at 5, 6 and 7 seconds and CAPTION_NOT_STAY
				// from 8 until the next caption begins.
				if (currentTime >= captionList.get(position).getTime()
						&& currentTime < captionList.get(position).getTime()
								+ captionList.get(position).getStay()) {
					msg.what = CAPTION_STAY;
				} else {
					msg.what = CAPTION_NOT_STAY;
				}

				captionHandler.sendMessage(msg);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler captionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Caption messages are dropped while the bars are up, because showBar hides the
			// caption view then.
			if (!isShowingBar) {
				switch (msg.what) {
				case CAPTION_NOT_STAY:
					tvCaption.setVisibility(View.GONE);
					tvCaption.setText("");

					break;
				case CAPTION_STAY:
					tvCaption.setVisibility(View.VISIBLE);
					tvCaption.setText(msg.obj.toString());

					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * 获取视频字幕文件
	 * 
	 * @param url
	 */
	private void requestCaptionFile(String url) {
		// Runs off the UI thread. Each sub element supplies time and stay as decimal numbers plus
		// color and text attributes; any parse or number error ends up in a catch, so no timer is
		// started.
		if (url != null && !"".equals(url)) {
			Logger.i(TAG, url);

			URL infoUrl = null;
			InputStream is = null;
			try {
				infoUrl = new URL(url);
				URLConnection urlConn = infoUrl.openConnection();
				is = urlConn.getInputStream();

				if (is != null) {
					captionList = new ArrayList<CaptionInfo>();

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(is);
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("sub");
					for (int i = 0; i < items.getLength(); i++) {
						CaptionInfo caption = new CaptionInfo();
						Element subNode = (Element) items.item(i);
						caption.setTime(Double.valueOf(subNode
								.getAttribute("time")));
						caption.setStay(Double.valueOf(subNode
								.getAttribute("stay")));
						caption.setColor(subNode.getAttribute("color"));
						caption.setText(subNode.getAttribute("text"));
						captionList.add(caption);
					}

					if (!(captionList == null || captionList.size() <= 0)) {
						// Locked on the activity together with onDestroy, so the timer is created
						// only if onDestroy has not yet released captions.
						synchronized (FullScreenVideoPlayActivity.this) {
							if (!isCaptionReleased) {
								captionTimer = new Timer();
								captionTimer.schedule(new captionTimerTask(), 0,
										CAPTION_REFRESH_INTERVAL);
							}
						}
					}
				}

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 开启新线程获取视频字幕文件
	 * 
	 * @param url
	 */
	private void requestCaption(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestCaptionFile(url);
			}
		}).start();
	}

	/**
	 * 获取Intent传过来的数据
	 */
	private void getDataFromIntent() {
		// Reads the video URL, alternate URL, title, introduction, quality code, caption file URL
		// and start offset; with no extras at all these fields stay null and the offset stays 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			videoUrl = bundle.getString("flv");
			privetixVideoUrl = bundle.getString("flv_privetix");
			
			Log.e(TAG, "videoUrl == " + videoUrl);
			
			tvVideoSrcFlag = (Button) findViewById(R.id.sdfhbdfgnhbdgf);
			// When the application's test flag is set, a button shows which source is in use,
			// choosing a fixed label for URLs with the fixed host prefix.
			if(PrivetixApplication.testLeshiSrc){
				tvVideoSrcFlag.setVisibility(View.VISIBLE);
				if(videoUrl.indexOf("http://g3.letv.cn/") != -1){
					tvVideoSrcFlag.setText("乐视");
				}else{
					tvVideoSrcFlag.setText(PrivetixApplication.currentVideoSrc);
				}
			}
			
			videoTitle = bundle.getString("title");
			videoIntroduction = bundle.getString("videoIntroduction");
			videoQuality = bundle.getString("quality");

			infoFileUrl = bundle.getString("infoFile");
			currentPosition = bundle.getInt("currentPosition", 0);
		}
	}

	/**
	 * 初始化所有的view
	 */
	private void initView() {
		rlVideoLayout = (RelativeLayout) findViewById(R.id.rl_video_layout_full_screen);
		surfaceView = (SurfaceView) findViewById(R.id.video_surfaceview_full_screen);
		ivCentralPlay = (ImageView) findViewById(R.id.iv_central_play_full_screen);

		ivContralbarPlay = (ImageView) findViewById(R.id.iv_contralbar_play_full_screen);

		ivContralbarPause = (ImageView) findViewById(R.id.iv_contralbar_pause_full_screen);
		tvCurTime = (TextView) findViewById(R.id.tv_cur_time_full_screen);
		tvTotalTime = (TextView) findViewById(R.id.tv_total_time_full_screen);
		mSeekBar = (SeekBar) findViewById(R.id.controler_seek_full_screen);
		rlControlButtom = (RelativeLayout) findViewById(R.id.rl_control_buttom_full_screen);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title_full_screen);

		loadingImage = (ImageView) findViewById(R.id.loading_image_in_full_screen);

		tvTitle = (TextView) findViewById(R.id.tv_title_full_screen);
		tvIntroduction = (TextView) findViewById(R.id.tv_video_info_full_screen);
		ivBack = (ImageView) findViewById(R.id.iv_back_full_screen);
		tvQuality = (TextView) findViewById(R.id.tv_clarity_full_screen);
		rlCentralButton = (RelativeLayout) findViewById(R.id.rl_central_button_full_screen);
		ivCentralPlay = (ImageView) findViewById(R.id.iv_central_play_full_screen);
		ivCentralPause = (ImageView) findViewById(R.id.iv_central_pause_full_screen);

		tvCaption = (TextView) findViewById(R.id.tv_caption_full_screen);

		// Clicks are routed to onClick, which has no case for the video container, so taps on it
		// do nothing.
		ivBack.setOnClickListener(this);
		ivContralbarPlay.setOnClickListener(this);
		ivContralbarPause.setOnClickListener(this);
		ivCentralPlay.setOnClickListener(this);
		ivCentralPause.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
		rlVideoLayout.setOnClickListener(this);
	}

	boolean hasAd = false;
	Dialog adDialog;
	CommonADInfo mCommonADInfo = null;

	private void checkToShowAd() {
		// Fetches the advert only while the controller has pause adverts; otherwise an advert
		// loaded by an earlier call is reused, and with none at all nothing is shown.
		if (AdControler.getInstance().mAdplaypauses.size() > 0) {
			mCommonADInfo = AdControler.getInstance().getPrivetixAd(12347);
		}
		if (mCommonADInfo == null) {
			return;
		}
		if (adDialog == null) {
			// The dialog is built once and cached. Its size starts at 480x270, scaled by screen
			// density above 1, and is capped at the screen height with a 16:9 width: density 2
			// gives 960x540, and a 480 pixel screen height then gives 853x480.
			int w = 480, h = 270;
			int sh = CommonUtils
					.getScreenHeightInPix(FullScreenVideoPlayActivity.this);
			if (PrivetixApplication.screenDensity > 1.0f) {
				w *= PrivetixApplication.screenDensity;
				h *= PrivetixApplication.screenDensity;
			}
			if (h > sh) {
				h = sh;
				w = (int) (h * 16.0f / 9.0f);
			}
			adDialog = new Dialog(FullScreenVideoPlayActivity.this,
					R.style.Dialog_has_dim);
			View adView = View
					.inflate(FullScreenVideoPlayActivity.this,
							R.layout.ad_full_screen, null);

			adView.setBackgroundResource(R.drawable.dialog_bk);

			final ImageView mAdImage = (ImageView) adView
					.findViewById(R.id.iv_advertisement1);
			final ImageButton ibtnCancelAd = (ImageButton) adView
					.findViewById(R.id.ibtn_cancle);

			adView.setLayoutParams(new ViewGroup.LayoutParams(w, h));

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdImage
					.getLayoutParams();
			lp.width = w;
			lp.height = h;
			mAdImage.setLayoutParams(lp);

			Picasso.with(FullScreenVideoPlayActivity.this)
					.load(mCommonADInfo.getPicUrl()).resize(w, h)
					.into(mAdImage);

			// Without a link, touches on the image are consumed so they do nothing; with one, a
			// click opens the advert through the controller, marks it clicked and clears the
			// paused-on-leave flag.
			if (TextUtils.isEmpty(mCommonADInfo.link)) {
				mAdImage.setOnClickListener(null);
				mAdImage.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						return true;
					}
				});
			} else {
				mAdImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AdControler.getInstance().onAdClick(
								FullScreenVideoPlayActivity.this,
								mCommonADInfo,
								"FullScreenVideoPlayActivity");

						isAdClicked = true;
						adDialog.dismiss();
						videoPausedAfterActivityOnPause = false;
					}
				});
			}

			ibtnCancelAd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					adDialog.dismiss();
				}
			});

			adDialog.setContentView(adView, new ViewGroup.LayoutParams(w, h));
		}

		adDialog.setCanceledOnTouchOutside(false);
		adDialog.show();
		// Cleared after every showing, so only a click during the current display stops
		// surfaceCreated from showing the advert again.
		isAdClicked = false;
	}

	/**
	 * @param isShow
	 *            true is show the play button, false show the pause button
	 */
	private void showCentralPlayButton(boolean isShow) {
		// Also stops the loading animation, so calling this ends any buffering indicator.
		rlCentralButton.setVisibility(View.VISIBLE);
		showLoading(false);
		if (isShow) {
			ivCentralPause.setVisibility(View.INVISIBLE);
			ivCentralPlay.setVisibility(View.VISIBLE);
		} else {
			ivCentralPause.setVisibility(View.VISIBLE);
			ivCentralPlay.setVisibility(View.INVISIBLE);
		}
	}

	private String getTimeFormat(long time) {
		String format;
		try {
			// Times of an hour or more get hours:minutes:seconds, shorter ones minutes:seconds;
			// 3725000 ms gives 1:02:05 and 65000 ms gives 01:05.
			if (time >= 3600000L) {
				format = MessageFormat.format(
						"{0,number,0}:{1,number,00}:{2,number,00}",
						time / 1000 / 3600, time / 1000 / 60 % 60,
						time / 1000 % 60);
			} else {
				format = MessageFormat.format("{0,number,00}:{1,number,00}",
						time / 1000 / 60 % 60, time / 1000 % 60);
			}
		} catch (Exception e) {
			format = "00:00";
		}
		return format;
	}

	/**
	 * show Progress Bar, hide Central Play Button
	 */
	private void showProgressBar() {
		showLoading(true);
		rlCentralButton.setVisibility(View.GONE);
	}

	void showLoading(boolean show) {
		// Both branches cast the image's drawable to AnimationDrawable, so loadingImage must
		// already hold one, from the layout or an earlier call, before the stop branch runs.
		if (show == true) {
			loadingImage.setVisibility(View.VISIBLE);
			loadingImage.setImageResource(R.drawable.loading);
			AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage
					.getDrawable();
			animationDrawable.start();
		} else {
			AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage
					.getDrawable();
			animationDrawable.stop();
			loadingImage.setVisibility(View.GONE);
		}
	}

	/**
	 * hide Progress Bar, show Central Play Button
	 */
	private void hideProgressBar() {
		showLoading(false);
		rlCentralButton.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press shows a toast and records its time; another within 2000 ms
			// finishes, while a later one counts as a new first press.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(FullScreenVideoPlayActivity.this,
						getString(R.string.videoplay_exit_pressed_twice),
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				finishActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishActivity() {
		Intent intent = new Intent();
		intent.setAction("form_full_screen");
		// Status and position are read before pausing, so the broadcast carries the state the user
		// left in, not the paused status set afterwards.
		intent.putExtra("mediaPlayerPreStatus", mediaPlayer.currentStatus);
		intent.putExtra("currentPosition", mediaPlayer.getCurrentPosition());

		mediaPlayer.pause();
		// Detaching the display leaves the shared player paused but no longer drawing to this
		// activity's surface, which is destroyed when it finishes.
		mediaPlayer.setDisplay(null);
		mediaPlayer.currentStatus = 4;

		sendBroadcast(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_surfaceview_full_screen:
			// A tap on the video toggles the bars; showing them also schedules their hiding after
			// delayMillis.
			if (isShowingBar) {
				hideBar();
			} else {
				showBar();
			}
			break;
		case R.id.iv_back_full_screen:
			finishActivity();
			break;
		case R.id.iv_central_pause_full_screen:
		case R.id.iv_contralbar_pause_full_screen:
			mediaPlayer.pause();
			mediaPlayer.currentStatus = 4;
			showCentralPlayButton(true);
			// A manual pause always offers the advert dialog when one is available.
			checkToShowAd();
			break;
		case R.id.iv_central_play_full_screen:
		case R.id.iv_contralbar_play_full_screen:
			mediaPlayer.start();
			Logger.i("spy", "2222222");
			Logger.i(TAG, "2222222");
			mediaPlayer.currentStatus = 3;

			hideHandlerPostRunnable();
			showCentralPlayButton(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		// Page tracking is sent only when the application does not count activities alone; session
		// tracking always is.
		if (!PrivetixApplication.onlyCountActivity) {
			MobclickAgent.onPageStart(getResources().getString(
					R.string.activity_name_full_video));
		}
		MobclickAgent.onResume(this);

		isActivityPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
		if (!PrivetixApplication.onlyCountActivity) {
			MobclickAgent.onPageEnd(getResources().getString(
					R.string.activity_name_full_video));
		}
		MobclickAgent.onPause(this);

		hideBarHandler.removeCallbacks(hideBarRunnable);
		// Leaving the screen always pauses and shows the controls; the flag set below makes the
		// next surfaceCreated keep the video paused and offer the advert.
		mediaPlayer.pause();
		mediaPlayer.currentStatus = 4;
		showCentralPlayButton(true);
		showBar();
		videoPausedAfterActivityOnPause = true;

		isActivityPaused = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("videoPausedAfterActivityOnPause",
				videoPausedAfterActivityOnPause);
		outState.putBoolean("isAdClicked", isAdClicked);

		// Saved so getPreStatus can write it back into the shared player's status when the
		// activity is recreated.
		outState.putInt("mediaPlayerPreStatus", mediaPlayer.currentStatus);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		getPreStatus(savedInstanceState);
	}

	/**
	 * Called from onCreate and again from onRestoreInstanceState, both times with the same bundle,
	 * so applying it twice gives the same values; a missing status restores as 3.
	 */
	void getPreStatus(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			videoPausedAfterActivityOnPause = savedInstanceState.getBoolean(
					"videoPausedAfterActivityOnPause", false);
			isAdClicked = savedInstanceState.getBoolean("isAdClicked", false);

			mediaPlayer.currentStatus = savedInstanceState.getInt("mediaPlayerPreStatus",
					3);
		}
	}

	/**
	 * Flags shared by the lifecycle methods, surface callbacks and player listeners;
	 * isActivityPaused is set in onResume and onPause and read by onPrepared.
	 */
	public boolean videoPausedAfterActivityOnPause = false;
	public boolean isAdClicked = false;
	public boolean isActivityPaused = false;
	protected boolean isZhanwaiVideo = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestroy()");
		// Locked together with requestCaptionFile so a caption parse still running cannot start a
		// timer after this point.
		synchronized (this) {
			isCaptionReleased = true;
			if (captionTimer != null) {
				captionTimer.purge();
				captionTimer.cancel();
				captionTimer = null;
			}
		}
		if (updateTimer != null) {
			updateTimer.purge();
			updateTimer.cancel();
			updateTimer = null;
		}

		hideBarHandler.removeCallbacks(hideBarRunnable);

		PrivetixApplication.getInstance().imageCacheLoader.setPauseWork(false);
		if (adDialog != null && adDialog.isShowing()) {
			adDialog.dismiss();
		}
		
		//展外视频activity销毁后，重置播放器
		if(isZhanwaiVideo){
			mediaPlayer.reset();
			mediaPlayer.currentStatus = 0;
		}
	}

	private void showBar() {
		// Schedules hiding after delayMillis; hideBarRunnable hides only if the video is still
		// playing, so paused controls stay up.
		hideHandlerPostRunnable();

		// While loading is visible the central button stays hidden so it does not cover the
		// animation.
		if (loadingImage.getVisibility() == View.VISIBLE) {
			rlCentralButton.setVisibility(View.GONE);
		} else {
			showLoading(false);
			rlCentralButton.setVisibility(View.VISIBLE);
		}
		rlControlButtom.setVisibility(View.VISIBLE);
		rlTitle.setVisibility(View.VISIBLE);
		tvCaption.setVisibility(View.GONE);

		isShowingBar = true;
	}

	void hideBar() {
		rlCentralButton.setVisibility(View.GONE);
		rlControlButtom.setVisibility(View.GONE);
		rlTitle.setVisibility(View.GONE);

		// The caption view returns only when it holds text, so an empty caption is never shown as
		// a blank box.
		if (!"".equals(tvCaption.getText().toString())) {
			tvCaption.setVisibility(View.VISIBLE);
		} else {
			tvCaption.setVisibility(View.GONE);
		}

		isShowingBar = false;
	}

	/**
	 * Removing the pending runnable first leaves only one hide scheduled, so repeated calls
	 * restart the delay instead of stacking hides.
	 */
	private void hideHandlerPostRunnable() {
		hideHanlerRemoveCallBack();
		hideBarHandler.postDelayed(hideBarRunnable, delayMillis);
	}

	private void hideHanlerRemoveCallBack() {
		hideBarHandler.removeCallbacks(hideBarRunnable);
	}

	private void updateTime(int currentTime, int totalTime) {
		tvCurTime.setText(getTimeFormat(currentTime));
		tvTotalTime.setText(getTimeFormat(totalTime));

		// The seek bar position is the played fraction times its maximum; 30000 of 120000 ms with
		// a maximum of 1000 gives 250.
		float interpolation = (float) currentTime / (float) totalTime;
		int max = mSeekBar.getMax();

		mSeekBar.setProgress((int) (interpolation * max));
	}

	private Runnable hideBarRunnable = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer.isPlaying()) {
				Logger.i(TAG, "hideBarRunnable run hideBar");
				hideBar();
			}
		}
	};

	/**
	 * Created in initListener and fed the delayed message from onPrepared; it swaps to the
	 * alternate source if playback has not started by then.
	 */
	Handler mVideoSrcHandler;
	/** 延迟消失title */
	private static final long delayMillis = 2000L;

	/** 延迟消失title的handler */
	private Handler hideBarHandler = new Handler();
}
