/*
 * Plays one network video full screen, with controls and timed captions. onCreate reads the URLs,
 * title, introduction and quality code from the intent extras, starts a background caption
 * download and connects the PlayerView. PlayerView callbacks then drive the seek bar, time labels,
 * loading spinner and central play/pause buttons. Control bars hide 2000 ms after a Handler posts
 * hideBarRunnable, and only while playing. Once captions are parsed, a Timer runs on its own
 * thread every 200 ms and passes the active caption to captionHandler, which updates the caption
 * view on the main thread. onDestroy cancels the timer, releases the player and resumes the app's
 * image loading.
 */
package com.privetix.android.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.CaptionInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.privetix.android.util.NetworkUtil;
import com.privetix.android.tools.EscapeUtils;
import com.privetix.android.tools.HtmlFilter;
import com.privetix.android.view.PlayerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VideoPlayActivity extends SherlockActivity implements
		View.OnClickListener {

	private PlayerView mPlayerView;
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
	private ProgressBar pbLoading;
	private final static String TAG = "VideoPlayActivity";
	private String videoUrl;
	private String infoFileUrl;
	private String videoTitle;
	private String videoIntroduction;
	private String videoQuality;
	/**
	 * Time of the last Back key press that showed the exit hint; 0 at start, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;
	/**
	 * True while the title and control bars are visible; captionHandler drops caption updates
	 * while it is set.
	 */
	private boolean isShowingBar = true;
	/**
	 * Set in onResume and cleared in onPause; onSeekComplete restores playback state only while it
	 * is set.
	 */
	private boolean isActivityResume = false;
	/**
	 * Set in onPause so the first seek completion after returning restores the seek bar and
	 * central buttons.
	 */
	private boolean isBack = false;
	/**
	 * Guards the back icon so finish() runs at most once.
	 */
	private boolean finishFlag = false;
	// 是否已经提示了网络未连通
	private boolean hasPromptNetWorkUnConnected = false;
	// 开始连接视频的时间
	private long mStartTime;
	// 字幕列表
	private ArrayList<CaptionInfo> captionList;
	// 字幕定时器
	private Timer captionTimer;
	/**
	 * Set under the activity lock in onDestroy so a caption download that finishes later does not
	 * start a new timer.
	 */
	private boolean captionReleased = false;
	/**
	 * Message codes for captionHandler: show the caption text, or clear and hide the caption view.
	 */
	private static final int CAPTION_STAY = 1;
	private static final int CAPTION_NOT_STAY = 0;
	// 字幕刷新时间间隔
	private static final int CAPTION_REFRESH_INTERVAL = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and flags are set before setContentView, because the no-title feature
		// must be requested before content is added.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 使屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_play);
		// 设置程序全局暂停加载网络图片
		PrivetixApplication.getInstance().imageCacheLoader.setPauseWork(true);

		// Views must be bound before listeners are attached, and the intent fields must be read
		// before the caption request and connect use them.
		initView();
		initListener();

		getDataFromIntent();
		// 获取字幕
		requestCaption(infoFileUrl);
		connectVideo(videoUrl);

		tvTitle.setText(videoTitle);
		tvIntroduction.setText(videoIntroduction);
		setVideoQuality(videoQuality);
	}

	private void requestCaption(final String url){
		// The caption file is fetched and parsed off the main thread, because it uses blocking URL
		// I/O.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				requestCaptionFile(url);
			}
		}).start();
	}
	private void setVideoQuality(String str) {
		// A null or empty code leaves the label unchanged. Codes 12 to 15 each pick a string
		// resource, and any other number also leaves it unchanged. A non-numeric string throws
		// NumberFormatException from Integer.valueOf, and nothing here catches it.
		if (str == null || "".equals(str))
			return;
		switch (Integer.valueOf(str)) {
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

	private void requestCaptionFile(String infoFileUrl) {
		if (infoFileUrl == null || "".equals(infoFileUrl))
			return;
		Logger.i(TAG, infoFileUrl);
		InputStream is = null;
		try {
			URL url = new URL(infoFileUrl);
			URLConnection urlConn = url.openConnection();
			is = urlConn.getInputStream();
			if (is != null) {
				// Each sub element must have numeric time and stay attributes, in seconds;
				// Double.valueOf throws on a missing or bad value, and the general catch logs it.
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
					caption.setStay(Double.valueOf(subNode.getAttribute("stay")));
					caption.setColor(subNode.getAttribute("color"));
					caption.setText(subNode.getAttribute("text"));
					captionList.add(caption);
				}
				// The check and the timer creation run under the same lock that onDestroy takes,
				// so captionReleased cannot change between them. The timer starts only when at
				// least one caption was parsed.
				synchronized (this) {
					if (captionList != null && captionList.size() > 0 && !captionReleased) {
						captionTimer = new Timer();
						captionTimer.schedule(new captionTimerTask(), 0,CAPTION_REFRESH_INTERVAL);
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
			// The stream is closed whether parsing succeeded or threw.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the Timer's background thread, not the UI thread.
	 */
	private class captionTimerTask extends TimerTask {
		@Override
		public void run() {
			displayCurrentCaption();
		}
	}

	/**
	 * Created on the main thread during field initialisation, so handleMessage runs there and may
	 * touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler captionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.i(TAG, "captionHandler handleMessage");
			// While the bars are shown, the caption view stays hidden, and updates are dropped.
			if (isShowingBar)
				return;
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

	private final static int TIME = 200;
	private final static long delayMillis = 2000;
	//获取当前时刻的字幕
	private void displayCurrentCaption() {
		// Nothing is sent until the player is prepared and playing, so a paused video keeps its
		// last caption state.
		if(!mPlayerView.isbPrepared() || !mPlayerView.isPlaying())
			return;
		int currentTime = mPlayerView.getTime();
		int totalTime = mPlayerView.getDuration();
		int currentIndex = 0;
		// 毫秒转换为秒
		currentTime /= 1000;
		totalTime /= 1000;
		// This finds the last caption whose start time is not after the current second. With
		// starts 0, 5, 10: at 7 s, index 1 matches 5 ≤ 7 < 10 and the loop breaks; at 12 s, no
		// pair matches and the last index, 2, is kept. Before the first start, the index is -1. If
		// the current time exceeds the duration, the index stays 0.
		if (currentTime <= totalTime) {
			for (int i = 0; i < captionList.size(); i++) {
				//第一条字幕时间之前
				if (currentTime < captionList.get(0).getTime()) {
					currentIndex = -1;
				}else if (i < captionList.size() - 1) {
					if (currentTime >= captionList.get(i).getTime()
							&& currentTime < captionList.get(i + 1).getTime()) {
						currentIndex = i;
						break;
					} 
				}else{
					currentIndex = i;
				}
			}
		}
		// A missing index sends nothing. Otherwise the text is unescaped and stripped of HTML
		// before it is shown.
		if(currentIndex != -1){
			Message msg = new Message();
			// 解码显示字幕
			msg.obj = HtmlFilter.Html2Text(EscapeUtils
					.unescape(captionList.get(currentIndex).getText()));
			// The caption shows only inside its stay window. With start 5 and stay 3, it shows
			// from 5 s up to 8 s; later seconds before the next start send NOT_STAY and hide it.
			if (currentTime >= captionList.get(currentIndex).getTime()
					&& currentTime < captionList.get(currentIndex).getTime()
							+ captionList.get(currentIndex).getStay())
				msg.what = CAPTION_STAY;
			else
				msg.what = CAPTION_NOT_STAY;
			captionHandler.sendMessage(msg);
		}
	}

	private void connectVideo(String videoUrl) {
		// This start time is also reset on each reconnect after an error, so the load-time delta
		// measures the latest attempt.
		mStartTime = System.currentTimeMillis();
		mPlayerView.connect(videoUrl);
	}

	private void getDataFromIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			videoUrl = bundle.getString("flv");
			videoTitle = bundle.getString("title");
			videoIntroduction = bundle.getString("videoIntroduction");
			videoQuality = bundle.getString("quality");
			infoFileUrl = bundle.getString("infoFile");
		}
	}

	/**
	 * Reports the load time in milliseconds as the lt parameter with st=android. The empty handler
	 * ignores the response and any failure.
	 */
	private void sendDelta(long delta) {
		Logger.i(TAG, "delta:" + delta);
		String url = PrivetixApplication.LOAD_TIME_URL;
		RequestParams params = new RequestParams();
		params.put("lt", String.valueOf(delta));
		params.put("st", "android");
		AsyncNetClient.get(url, params, new AsyncHttpResponseHandler() {

		});
	}

	private void initListener() {
		ivBack.setOnClickListener(this);
		ivContralbarPlay.setOnClickListener(this);
		ivContralbarPause.setOnClickListener(this);
		ivCentralPlay.setOnClickListener(this);
		ivCentralPause.setOnClickListener(this);
		mPlayerView.setOnClickListener(this);

		// 视频准备工作完成，可以播放
		mPlayerView.setOnConnectOKListener(new PlayerView.onConnectOKListener() {

			@Override
			public void onConnectOK() {
				Logger.i(TAG, "onConnectOK");
				mSeekBar.setEnabled(true);
				// Playback starts automatically once connected. The bars then hide after
				// delayMillis, and the central pause icon is shown.
				mPlayerView.start();
				hideProgressBar();
				hideBarHandler.postDelayed(hideBarRunnable, delayMillis);
				showCentralPlayButton(false);
				long delta = System.currentTimeMillis() - mStartTime;
				sendDelta(delta);
			}
		});

		// 更新播放进度
		mPlayerView.setOnPlayProgressListener(new PlayerView.onPlayProgressListener() {

			@Override
			public void onPlayProgress(float currentPosition) {
				// currentPosition is a fraction of the duration: 0.25 with a seek bar max of 1000
				// gives progress 250 and a time label of a quarter of the duration.
				mSeekBar.setProgress((int) (currentPosition * mSeekBar
						.getMax()));
				tvCurTime.setText(getTimeFormat((long) (mPlayerView
						.getDuration() * currentPosition)));
				tvTotalTime.setText(getTimeFormat(mPlayerView.getDuration()));
			}
		});

		// 更新缓冲进度
		mPlayerView.setOnLoadProgressListener(new PlayerView.onLoadProgressListener() {

			@Override
			public void onLoadProgress(int Progress) {
				Logger.i(TAG, "onLoadProgress:" + Progress);
				// Progress is a percentage; 40 with max 1000 gives a secondary progress of 400.
				mSeekBar.setSecondaryProgress((int) ((Progress / 100f) * mSeekBar
						.getMax()));
			}
		});

		// 获取错误
		mPlayerView.setOnErroeListener(new PlayerView.onErrorListener() {

			@Override
			public void onError(int what, int extra) {
				Logger.i(TAG, "onError:" + "what= " + what + ",extra=" + extra);
				mSeekBar.setEnabled(false);
				tvCurTime.setText("00:00");
				mSeekBar.setProgress(0);
				tvCaption.setVisibility(View.GONE);
				tvCaption.setText("");
				// With no network, the warning toast shows only once, until onPause clears the
				// flag. With a network, an error hint shows on each error. Either way a reconnect
				// is attempted.
				if (!NetworkUtil.isNetworkAvailable(VideoPlayActivity.this)
						&& !hasPromptNetWorkUnConnected) {
					hasPromptNetWorkUnConnected = true;
					hideProgressBar();
					Toast.makeText(VideoPlayActivity.this,
							getString(R.string.network_unconnected),
							Toast.LENGTH_LONG).show();
				} else if (NetworkUtil
						.isNetworkAvailable(VideoPlayActivity.this)) {
					Toast.makeText(VideoPlayActivity.this,
							getString(R.string.video_noError_hint),
							Toast.LENGTH_LONG).show();
					showProgressBar();
					showBar();
				}
				connectVideo(videoUrl);
			}
		});

		mPlayerView.setOnStopListener(new PlayerView.onStopListener() {

			@Override
			public void onStop() {
				Logger.i(TAG, "onStop");
				// At the end of playback, the position returns to 0, the caption is cleared and
				// the play icon and bars are shown.
				mPlayerView.seekTo(0);
				mSeekBar.setProgress(0);
				tvCurTime.setText(getTimeFormat(0));
				tvCaption.setVisibility(View.GONE);
				tvCaption.setText("");
				showCentralPlayButton(true);
				showBar();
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
				// Only user drags seek, so programmatic setProgress calls from onPlayProgress do
				// not loop back into seekTo.
				if (fromUser && mPlayerView != null) {
					if (mPlayerView.isPlaying()) {
						showProgressBar();
						rlCentralButton.setVisibility(View.GONE);
					}
					// Auto-hide is cancelled while seeking; onSeekComplete re-arms it.
					hideHanlerRemoveCallBack();
					Logger.i(TAG, "onProgressChanged:" + progress);
					// For example, progress 500 of 1000 on a 120000 ms video seeks to 60000 ms.
					float mProgress = (float) progress / seekBar.getMax();
					tvCurTime.setText(getTimeFormat((long) (mPlayerView
							.getDuration() * mProgress)));
					mPlayerView.seekTo((int) (mProgress * mPlayerView
							.getDuration()));
				}
			}
		});

		// 缓冲
		mPlayerView.setOnBufferingListener(new PlayerView.onBufferingListener() {

			@Override
			public void onBuffering(boolean isStartBuffering) {
				Logger.i(TAG, "onBuffering");
				Logger.i(TAG, "thread:" + Thread.currentThread().getName());
				if (isStartBuffering)
					showProgressBar();
				else
					hideProgressBar();
			}
		});

		// 拖动视频进度完成
		mPlayerView.setOnSeekCompleteListener(new PlayerView.onSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mP) {
				Logger.i(TAG, "onSeekComplete");
				// The restore runs only after a pause and resume. Whichever central icon was
				// visible decides the state: a visible pause icon means it was playing, so
				// playback restarts; otherwise the play icon stays.
				if (isActivityResume && isBack) {
					isBack = false;
					mSeekBar.setEnabled(true);
					rlCentralButton.setVisibility(View.VISIBLE);
					if (ivCentralPause.getVisibility() == View.VISIBLE) {
						showCentralPlayButton(false);
						mPlayerView.start();
					} else {
						showCentralPlayButton(true);
					}
				}
				hideProgressBar();
				hideHandlerPostRunnable();
			}
		});

	}

	private void showCentralPlayButton(boolean showPlay) {
		if (showPlay) {
			ivCentralPause.setVisibility(View.INVISIBLE);
			ivCentralPlay.setVisibility(View.VISIBLE);
		} else {
			ivCentralPause.setVisibility(View.VISIBLE);
			ivCentralPlay.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hours are shown only from one hour up. 3725000 ms gives 01:02:05, and 125000 ms gives 02:05.
	 */
	private String getTimeFormat(long time) {
		if (time >= 3600000)
			return MessageFormat.format("{0,number,00}:{1,number,00}:{2,number,00}",
					time / 1000 / 3600, (time / 1000 / 60) % 60, (time / 1000) % 60);
		return MessageFormat.format("{0,number,00}:{1,number,00}",
				(time / 1000 / 60) % 60, (time / 1000) % 60);
	}

	private void showProgressBar() {
		pbLoading.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		pbLoading.setVisibility(View.GONE);
	}

	private void initView() {
		mPlayerView = (PlayerView) findViewById(R.id.mplayerview);
		ivCentralPlay = (ImageView) findViewById(R.id.iv_central_play);
		ivContralbarPlay = (ImageView) findViewById(R.id.iv_contralbar_play);
		ivContralbarPause = (ImageView) findViewById(R.id.iv_contralbar_pause);
		tvCurTime = (TextView) findViewById(R.id.tv_cur_time);
		tvTotalTime = (TextView) findViewById(R.id.tv_total_time);
		mSeekBar = (SeekBar) findViewById(R.id.controler_seek);
		rlControlButtom = (RelativeLayout) findViewById(R.id.rl_control_buttom);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvIntroduction = (TextView) findViewById(R.id.tv_video_info);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvQuality = (TextView) findViewById(R.id.tv_clarity);
		rlCentralButton = (RelativeLayout) findViewById(R.id.rl_central_button);
		ivCentralPlay = (ImageView) findViewById(R.id.iv_central_play);
		ivCentralPause = (ImageView) findViewById(R.id.iv_central_pause);
		tvCaption = (TextView) findViewById(R.id.tv_caption);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mplayerview:
			// Tapping the video toggles the bars.
			if (isShowingBar)
				hideBar();
			else
				showBar();
			break;
		case R.id.iv_back:
			if (!finishFlag) {
				finishFlag = true;
				finish();
			}
			break;
		case R.id.iv_central_play:
		case R.id.iv_contralbar_play:
			mPlayerView.start();
			// Starting playback re-arms the auto-hide countdown; pausing does not, and
			// hideBarRunnable keeps the bars shown while paused.
			hideHandlerPostRunnable();
			showCentralPlayButton(false);
			break;
		case R.id.iv_central_pause:
		case R.id.iv_contralbar_pause:
			mPlayerView.pause();
			showCentralPlayButton(true);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VideoPlayActivity");
		MobclickAgent.onResume(this);
		Logger.i(TAG, "onResume");
		// The activity comes back in a loading state, with seeking disabled, the spinner showing,
		// the bars pinned and the central buttons hidden until a seek or connect completes.
		mSeekBar.setEnabled(false);
		showProgressBar();
		showBar();
		hideHanlerRemoveCallBack();
		rlCentralButton.setVisibility(View.GONE);
		isActivityResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VideoPlayActivity");
		MobclickAgent.onPause(this);
		Logger.i(TAG, "onPause");
		mPlayerView.pause();
		isActivityResume = false;
		hasPromptNetWorkUnConnected = false;
		isBack = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestroy");
		// Takes the same lock as the caption download's timer creation.
		synchronized (this) {
			captionReleased = true;
			if (captionTimer != null) {
				captionTimer.cancel();
				captionTimer.purge();
				captionTimer = null;
			}
		}
		hideBarHandler.removeCallbacks(hideBarRunnable);
		release();
		PrivetixApplication.getInstance().imageCacheLoader.setPauseWork(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second Back press within 2000 ms of the last hint finishes the activity; otherwise
			// the hint shows again and the window restarts.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this,
						getString(R.string.videoplay_exit_pressed_twice),
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void release() {
		if (mPlayerView != null)
			mPlayerView.release();
	}

	private Animation getAnimUp() {
		// Slides the view up by its own height over 200 ms and holds the end position.
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		anim.setDuration(200);
		anim.setFillEnabled(true);
		anim.setFillBefore(false);
		anim.setFillAfter(true);
		return anim;
	}

	private Animation getAnimDown() {
		// Slides the view down by its own height over 200 ms and holds the end position.
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		anim.setDuration(200);
		anim.setFillEnabled(true);
		anim.setFillBefore(false);
		anim.setFillAfter(true);
		return anim;
	}

	private Animation getAnimOut() {
		// Fades from opaque to transparent over 2000 ms, repeated once, and starts immediately.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(2000);
		anim.setRepeatCount(1);
		anim.startNow();
		return anim;
	}

	private Animation getAnimIn() {
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(2000);
		anim.setRepeatCount(1);
		anim.startNow();
		return anim;
	}

	private void showBar() {
		// Showing the bars restarts the 2000 ms auto-hide countdown.
		hideHandlerPostRunnable();
		// The central button appears only when the loading spinner is not visible, so the two
		// never overlap.
		if (!pbLoading.isShown())
			rlCentralButton.setVisibility(View.VISIBLE);
		rlControlButtom.setVisibility(View.VISIBLE);
		rlTitle.setVisibility(View.VISIBLE);
		//显示控制栏时不显示本地字幕
		tvCaption.setVisibility(View.GONE);
		isShowingBar = true;
	}

	private void hideBar() {
		rlCentralButton.setVisibility(View.GONE);
		rlControlButtom.setVisibility(View.GONE);
		rlTitle.setVisibility(View.GONE);
		// Caption text left by captionHandler becomes visible again as soon as the bars hide.
		if(!"".equals(tvCaption.getText().toString()))
			tvCaption.setVisibility(View.VISIBLE);
		else
			tvCaption.setVisibility(View.GONE);
		isShowingBar = false;
	}

	private void clearAnim() {
		rlControlButtom.clearAnimation();
		rlTitle.clearAnimation();
	}

	/**
	 * Removing the callback first keeps only one pending hide, so each call restarts the full
	 * delay.
	 */
	private void hideHandlerPostRunnable() {
		hideHanlerRemoveCallBack();
		hideBarHandler.postDelayed(hideBarRunnable, delayMillis);
	}

	private void hideHanlerRemoveCallBack() {
		hideBarHandler.removeCallbacks(hideBarRunnable);
	}

	private Runnable hideBarRunnable = new Runnable() {

		@Override
		public void run() {
			// Bars hide automatically only while the video is playing.
			if (mPlayerView != null && mPlayerView.isPlaying()) {
				Logger.i(TAG, "hideBarRunnable run hideBar");
				hideBar();
			}
		}
	};
	private Handler hideBarHandler = new Handler();

}
