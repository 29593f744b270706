/*
 * Plays a video URL through a MediaPlayer drawn onto a SurfaceView that is centered in a child
 * layout and sized to the video's aspect ratio. Callers call connect, wait for onConnectOK from
 * onPrepared, then use start, pause, seekTo or stop, and finally release. Connecting waits until
 * the surface exists, and when the surface is recreated after playback began, the player is
 * stopped, reconnected and returned to its saved position and pause state. Progress comes from a
 * Timer ticking every 200 ms that hands off to a Handler, so listeners run on the thread that
 * built the view.
 */
package com.privetix.android.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerView extends RelativeLayout implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, SurfaceHolder.Callback {

	private static final String TAG = "PlayerView";

	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private String urlVideo;
	private int videoWidth;
	private int videoHeight;
	private boolean bPrepared = false;//是否准备完成
	private onLoadProgressListener mLoadProgressListener;
	private onPlayProgressListener mPlayProgressListener;
	private onConnectOKListener mConnectOKListener;
	private onStopListener mStopListener;
	private onErrorListener mErrorListener;
	private onBufferingListener mBufferingListener;
	private onSeekCompleteListener mSeekCompleteListener;

	public boolean isbPrepared() {
		return bPrepared;
	}
	public void setOnSeekCompleteListener(onSeekCompleteListener mSeekCompleteListener) {
		this.mSeekCompleteListener = mSeekCompleteListener;
	}
	/**加载进度回调*/
	public void setOnLoadProgressListener(
			onLoadProgressListener mLoadProgressListener) {
		this.mLoadProgressListener = mLoadProgressListener;
	}
	/**连接正常回调，准备完成时触发*/
	public void setOnConnectOKListener(onConnectOKListener mStartListener) {
		this.mConnectOKListener = mStartListener;
	}
	/**错误回调*/
	public void setOnErroeListener(onErrorListener oErrorListener) {
		this.mErrorListener = oErrorListener;
	}
	/**缓冲回调*/
	public void setOnBufferingListener(onBufferingListener onbufferingListener) {
		this.mBufferingListener = onbufferingListener;
	}
	
	private final int TIME_UPDATE_PLAYPROGRESS = 200;
	private Timer mTimer;
	/**播放进度回调*/
	public void setOnPlayProgressListener(
			onPlayProgressListener mPlayProgressListener) {
		this.mPlayProgressListener = mPlayProgressListener;
	}

	public PlayerView(Context context) {
		this(context, null);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * Created with the default constructor, so it runs on the looper of the thread that constructs
	 * the view; it ends a muted seek by pausing again if still paused and restoring full volume.
	 */
	private Handler seekendHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mediaPlayer != null){
				if(bPuase){
					mediaPlayer.pause();
				}
				mediaPlayer.setVolume(1, 1);
			}
		};
	};
	public PlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setBackgroundColor(android.graphics.Color.BLACK);
		this.setClickable(true);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				// The callback's arguments are ignored and the size is reread from the player;
				// resetVideoSize skips while either dimension is zero.
				videoWidth = mediaPlayer.getVideoWidth();
				videoHeight = mediaPlayer.getVideoHeight();
				resetVideoSize();
			}
		});
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (null != mSeekCompleteListener) {
					mSeekCompleteListener.onSeekComplete(mp);
				}
				// Only the muted path in seekTo sets pauseSeek; clearing it first keeps a later
				// ordinary seek from repeating the restore.
				if (pauseSeek) {
					pauseSeek = false;
					new Thread() {
						public void run() {
							if (seekendHandler != null) {
								Message msg = new Message();
								seekendHandler.sendMessage(msg);
							}
						};
					}.start();
				}
				
			}
		});
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoLayout = new RelativeLayout(context);
		addView(videoLayout, params);
		videoLayout.setGravity(Gravity.CENTER);
		surfaceView = new SurfaceView(this.getContext());
		videoLayout.addView(surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private SurfaceView surfaceView;
	MyTimerTask mTimerTask;
	/**
	 * Runs on the Timer's background thread and only posts an empty message; the player is copied
	 * to a local so a concurrent release cannot null the field between check and use, and an
	 * IllegalStateException just ends the tick.
	 */
	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			
			MediaPlayer player = mediaPlayer;
			if (player == null) {
				return;
			}
			try {
				if (player.isPlaying() && handleProgress != null) {
					handleProgress.sendEmptyMessage(0);
				}
			} catch (IllegalStateException e) {
				return;
			}
		}
	}
	private RelativeLayout videoLayout;
	public void setOnStopListener(onStopListener mStopListener){
		this.mStopListener = mStopListener; 
	}
	public static interface onErrorListener{
		public void onError(int what, int extra);
	}
	public static interface onLoadProgressListener{
		public void onLoadProgress(int progress);
	}
	public static interface onPlayProgressListener{
		public void onPlayProgress(float progress);
	}
	public static interface onStopListener{
		public void onStop();
	}
	public static interface onConnectOKListener{
		public void onConnectOK();
	}
	public static interface onBufferingListener{
		public void onBuffering(boolean start);
	}
	public static interface onSeekCompleteListener{
		public void onSeekComplete(MediaPlayer mp);
	}
	Handler handleProgress = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (bPuase == false && mediaPlayer!=null&&
					mPlayProgressListener != null ) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				// Fraction of the clip played, e.g. 30,000 of 120,000 ms gives 0.25.
				float progrees = ((float) position / (float) duration);
				mPlayProgressListener.onPlayProgress(progrees);
			}
		}
	};

	/**
	 * With a surface, clears the prepared flag, stops playback and reloads at once; without one,
	 * keeps the URL and sets waitCreat so surfaceCreated connects later.
	 */
	public void connect(String _urlVideo) {
		if(bCreat){
			waitCreat = false;
			bPrepared = false;
			if(mediaPlayer.isPlaying())
				stop();
			urlVideo = _urlVideo;
			resetUrlVideo();
		}
		else{
			waitCreat = true;
			urlVideo = _urlVideo;
		}
	}
	
	public void release(){
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer=null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void resetUrlVideo() {
		try {
			// reset returns the player to the idle state setDataSource needs; prepareAsync returns
			// at once and the result arrives in onPrepared or onError. Exceptions are only
			// printed, leaving bPrepared false so start does nothing.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(urlVideo);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void start() {
		if (bPrepared) {
			// realStarted is what stopDisconnect, seekTo, onCompletion and surfaceCreated test to
			// know playback has begun.
			if(false == realStarted)
				realStarted = true;
			resume();
		}
	}
	/**
	 * Rewinds to zero and notifies the stop listener; does nothing when already paused.
	 */
	public void stop(){
		if (mediaPlayer != null && ! bPuase) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
			onstop(true);
		}
	}
	public void stopDisconnect(){
		stopDisconnect(true);
	}
	/**
	 * MediaPlayer.stop requires a new prepare, hence bPrepared is cleared; passing false lets
	 * surfaceCreated reconnect without telling the stop listener.
	 */
	private void stopDisconnect(boolean dispatch) {
		if (mediaPlayer != null && realStarted) {
			realStarted = false;
			bPrepared = false;
			mediaPlayer.stop();			
			onstop(dispatch);	
		}
	}
	public void pause() {
		if(bPrepared && bPuase == false){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
			onstop(false);
		}
	}
	private void resume() {
		if(bPrepared && bPuase == true){
			if(mediaPlayer.isPlaying() == false){
				mediaPlayer.start();
			}
			bPuase = false;
			// A new Timer is made on every resume because onstop cancels and drops the old one;
			// ticks start at once and repeat every 200 ms.
			mTimer = new Timer();
			mTimerTask = new MyTimerTask();
			if(mTimer!=null){
				mTimer.schedule(mTimerTask, 0, TIME_UPDATE_PLAYPROGRESS);
			}
		}
	}
	public int getDuration(){
		return mediaPlayer.getDuration();
	}

	public int getTime(){
		return mediaPlayer.getCurrentPosition();
	}
	private boolean pauseSeek = false;
	/**
	 * 未在播放时，先静音开始播放再seek，seek完成后恢复音量并重新暂停
	 */
	public void seekTo(int msec) {
		// Ignored before preparation. When not started or paused, the player is started at volume
		// 0 before seeking, and onSeekComplete then goes through seekendHandler to pause again and
		// restore volume.
		if (bPrepared) {
			if (!realStarted || bPuase) {
				if(false == realStarted)
					realStarted = true;
				if(mediaPlayer.isPlaying() == false)
					mediaPlayer.start();
				mediaPlayer.setVolume(0, 0);
				mediaPlayer.seekTo(msec);
				pauseSeek = true;
			} else {
				mediaPlayer.seekTo(msec);
			}
		}
	}

	private boolean waitCreat = false;
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {		
	}
	
	private boolean bCreat = false;
	/**
	 * Position in ms to restore after the surface is recreated; -1 means none.
	 */
	private int po = -1;
	private boolean lastPause;
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(false == bCreat){
			bCreat = true;
			try{
				mediaPlayer.setDisplay(surfaceHolder);
			}catch(Exception e){
				
			}
			if(waitCreat)
				connect(urlVideo);
		}
		// Example: playing at 42,000 ms when the surface returns, po becomes 42,000 and lastPause
		// false, the player is stopped and reconnected, and onPrepared seeks back and resumes.
		if(realStarted){				
			po = mediaPlayer.getCurrentPosition();
			lastPause = bPuase;
			stopDisconnect(false);
			connect(urlVideo);
		}
		
	}
	private boolean realStarted = false;
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		bCreat = false;
		if(mediaPlayer != null)
			mediaPlayer.setDisplay(null);
	}
	/**
	 * Starts true so the first start passes resume's paused check.
	 */
	private boolean bPuase = true;
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		bPrepared = true;
		if(po >= 0){
			// realStarted was cleared by stopDisconnect, so this takes the muted branch; resume
			// then unpauses if it had been playing, and the seekend message only restores volume.
			// The connect-OK listener is not fired on this path.
			seekTo(po);
			po = -1;
			if(lastPause == false){
				resume();
			}
		} else if (null != mConnectOKListener) {
			mConnectOKListener.onConnectOK(); 
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posting from a new thread makes resetVideoSize run as a separate message on the
		// handler's thread, outside this size-change call.
		new Thread(){
			public void run() {
				Message msg = new Message();
				if(resetVideoSizeHandler != null)
					resetVideoSizeHandler.sendMessage(msg);
			}
		}.start();
		
	}

	private Handler resetVideoSizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			resetVideoSize();
		}
	};
	/**
	 * Fits the video inside the view without cropping. A 1280x720 video in a 1080x1920 view has
	 * ratio 1.78 against 0.56, so width 1080 and height 1080*720/1280 = 607; a 720x1280 video in a
	 * 1920x1080 view gets height 1080 and width 607.
	 */
	public void resetVideoSize() {
		android.view.ViewGroup.LayoutParams params;
		int width, height;
		if (videoHeight <= 0 || videoWidth <= 0)
			return;
		float ra1 = (float) videoWidth / (float) videoHeight;
		int w = this.getWidth();
		int h = this.getHeight();
		float ra2 = (float) w / (float) h;
		if (ra1 < ra2) {
			height = h;
			width = (int) (height * ra1);
		} else {
			width = w;
			height = width * videoHeight / videoWidth;
		}
		params = surfaceView.getLayoutParams();
		params.width = width;
		params.height = height;
		surfaceView.setLayoutParams(params);
	}
	public boolean isPlaying(){
		if(mediaPlayer != null){
			return mediaPlayer.isPlaying();
		}
		return false;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (realStarted) {
			onstop(true);
		}
		
	}
	/**
	 * Shared by stop, pause, completion and errors: marks the view paused and cancels the progress
	 * timer; dispatch decides whether the stop listener hears of it.
	 */
	private void onstop(boolean dispatch){
		bPuase = true;
		if(mTimer!=null){
			mTimer.cancel();
			mTimer.purge();
			mTimer=null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (dispatch && null != mStopListener) {
			mStopListener.onStop();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);		
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		if(null != mLoadProgressListener)
			mLoadProgressListener.onLoadProgress(bufferingProgress);
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		bPrepared = false;
		realStarted = false;
		po = -1;
		onstop(false);
		if(null != mErrorListener){
			mErrorListener.onError(what, extra);
			// Returning true tells MediaPlayer the error was handled, so onCompletion is not
			// called; with no listener, false lets onCompletion follow.
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if(what == 701){
			//开始缓冲
			if(null != mBufferingListener){
				mBufferingListener.onBuffering(true); 
			}
		}else if(what == 702){
			//缓冲结束
			if(null != mBufferingListener){
				mBufferingListener.onBuffering(false); 
			}
		}
		return false;
	}
	
}
