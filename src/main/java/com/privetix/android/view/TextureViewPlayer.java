/*
 * Plays one video source into a TextureView through the MediaPlayer held by PrivetixApplication,
 * tracking that player's state by hand in its currentStatus number after each call. Construction
 * inflates the layout, attaches this view's listeners to the player and waits for the texture
 * surface. A caller sets a source and calls start: the player is reset and loaded, and prepared at
 * once if a surface exists; otherwise onSurfaceTextureAvailable creates the surface and loads the
 * source itself. onPrepared reports the load time to LOAD_TIME_URL and starts playback. Start,
 * pause and stop requests go through Handlers, whose currentStatus checks decide whether the
 * player call is made.
 */
package com.privetix.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.privetix.android.util.NetworkUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.text.MessageFormat;

public class TextureViewPlayer extends LinearLayout {

	public TextureViewPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TextureViewPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TextureViewPlayer(Context context) {
		super(context);
		init(context);
	}


	TextureView textureView;
	/**
	 * start only logs while this is null or empty; onSurfaceTextureAvailable reads it as well.
	 */
	String mSource = null;

	/**
	 * The player comes from the application object, not from this view, so it has to be fetched
	 * before initDefault registers listeners on it; if several views hold the same player, the
	 * last one to register receives the callbacks.
	 */
	private void init(Context context) {
		mContext = context;
		mediaPlayer = PrivetixApplication.getInstance().mediaPlayer;
		LayoutInflater.from(context).inflate(R.layout.textureview_player, this, true);
		findViews();
		initDefault();
	}

	private void initDefault() {
		initControler();
		setMediaPlayerListeners();
		textureView.setSurfaceTextureListener(mSurfaceTextureListener);
	}

	public void setDataSource(String source) {
		mSource = source;
	}
	
	public void start() {
		if(mSource != null && ! "".equals(mSource)) {
			initStartState();
		} else {
			Log.e(TAG, "no source");
		}
	}
	
	/**
	 * This leaves the player initialized (state 1), and prepares it when a surface already exists.
	 */
	private void initStartState() {
		try {
			// Reset first puts the player back into idle from whatever it was doing, which is the
			// only state where setDataSource is accepted.
			mediaPlayer.reset();
			mediaPlayer.currentStatus = 0;

			mediaPlayer.setDataSource(mSource);
			mediaPlayer.currentStatus = 1;
			// Without a surface the player waits at status 1; onSurfaceTextureAvailable later
			// resets and reloads the source itself.
			if (mSurface != null) {
				mediaPlayer.setSurface(mSurface);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepareAsync();
				mediaPlayer.currentStatus = 7;
				// The clock starts once prepareAsync has returned and is read in onPrepared to
				// compute the reported load time.
				mStartTime = System.currentTimeMillis();
			}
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
	
	private void initControler() {
	}

	
	private void setMediaPlayerListeners() {
		mediaPlayer.setOnPreparedListener(onPreparedListener);
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		mediaPlayer.setOnErrorListener(onErrorListener);
		mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
		mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
		mediaPlayer.setOnInfoListener(onInfoListener);
		mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
	}
	
	/**
	 * Detaches the seven callbacks installed by setMediaPlayerListeners so the player stops
	 * calling into this view; resetMediaPlayerListenerHandler installs the same seven again.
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

	
	/**
	 * The request is queued on startHandler, which runs on the looper of the thread that built
	 * this view; the handler ignores the message code.
	 */
	public void startMediaPlayer() {
		if(startHandler != null) {
			startHandler.sendEmptyMessage(100);
		}
	}
	
	public void pauseMediaPlayer() {
		if(pauseHandler != null) {
			pauseHandler.sendEmptyMessage(100);
		}
	}
	
	/**
	 * The stop handler stops and resets without checking currentStatus, leaving status 0.
	 */
	public void stopMediaPlayer() {
		if(stopMediaPlayer != null) {
			stopMediaPlayer.sendEmptyMessage(101);
		}
	}
	
	/**
	 * Re-binds the existing surface and re-registers this view's listeners, then restores the
	 * earlier status: 3 queues a start, 4 a pause, anything else only rebinds. With no surface it
	 * does nothing.
	 */
	@SuppressLint("NewApi")
	public void resetSuface(int preMediaPlayerStatus) {
		if(mSurface != null) {
			mediaPlayer.setSurface(mSurface);
			resetMediaPlayerListenerHandler.sendEmptyMessage(0);
			
			if(preMediaPlayerStatus == 3) {
				startHandler.sendEmptyMessage(0);
			} else if(preMediaPlayerStatus == 4) {
				pauseHandler.sendEmptyMessage(0);
			}
		}
	}
	
	
	private void findViews() {
		textureView = (TextureView) findViewById(R.id.video_playerview_textureview);
	}

	private boolean isShowingBar = true;

	/**
	 * Milliseconds to minutes and seconds, each padded to two digits: 125000 gives 125 s, so
	 * "02:05". Any formatting failure yields "00:00".
	 */
	private String getTimeFormat(long time) {
		try {
			return MessageFormat.format("{0,number,00}:{1,number,00}",
					new Object[] { time / 1000 / 60, time / 1000 % 60 });
		} catch (Exception e) {
			return "00:00";
		}
	}

	final Handler hideBarHandler = new Handler();
	final Runnable hideBarRunnable = new Runnable() {
		public void run() {

		}
	};

	private Context mContext;
	String TAG = "TextureViewPlayer";
	// currentStatus: 0 idle, 1 initialized, 2 prepared, 3 started, 4 paused,
	// 6 completed, 7 preparing, 8 error
	private PrivetixApplication.SingleTonMediaPlayer mediaPlayer;
	private long mStartTime = 0;

	OnClickListener playBtnClickedListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mediaPlayer.start();
			mediaPlayer.currentStatus = 3;
		}
	};

	

	/**
	 * Start is issued only from prepared, started, paused or completed (2, 3, 4, 6); from
	 * completed it plays from the start again, because onCompletion seeked to 0.
	 */
	Handler startHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mediaPlayer.currentStatus == 2
					|| mediaPlayer.currentStatus == 3
					|| mediaPlayer.currentStatus == 4
					|| mediaPlayer.currentStatus == 6) {
				mediaPlayer.start();
				mediaPlayer.currentStatus = 3;
			}
		}

	};

	OnClickListener pauseBtnClickedListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mediaPlayer.pause();
			mediaPlayer.currentStatus = 4;
		}
	};

	Handler pauseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Pause is issued only while started or already paused; in any other status the
			// request is dropped.
			if (mediaPlayer.currentStatus == 3
					|| mediaPlayer.currentStatus == 4) {
				mediaPlayer.pause();
				mediaPlayer.currentStatus = 4;
			}
		}

	};

	Handler stopMediaPlayer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stop then reset returns the player to idle, so a later start can set the source
			// again.
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.currentStatus = 0;
		}
	};

	final MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Logger.i(TAG, "mediaPlayer onPrepared");
			// Time since mStartTime, which prepareAsync callers set, so this covers the
			// asynchronous prepare of the current attempt.
			long delta = System.currentTimeMillis() - mStartTime;
			sendDelta(delta);
			mediaPlayer.currentStatus = 2;
			// A successful prepare re-arms the single retry in onErrorListener.
			hasRetried = false;
			mp.start();
			mediaPlayer.currentStatus = 3;
		}

	};

	// Reports the time it took the player to get prepared.
	private void sendDelta(long delta) {
		Logger.i(TAG, "delta:" + delta);

		// Sends lt in milliseconds and st as query parameters; the response handler has no
		// overrides, so the reply and any failure are ignored.
		String url = PrivetixApplication.LOAD_TIME_URL;
		RequestParams params = new RequestParams();
		params.put("lt", String.valueOf(delta));
		params.put("st", "android");
		AsyncNetClient.get(url, params, new AsyncHttpResponseHandler() {
		});
	}

	final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {

			Logger.i(TAG, "mediaPlayer onCompletion");

			// Marking status 6 and rewinding lets startHandler replay from the beginning.
			mediaPlayer.currentStatus = 6;
			mediaPlayer.seekTo(0);

		}
	};

	/**
	 * The toast flag is never cleared here, so the network message appears at most once per view;
	 * hasRetried is cleared in onPrepared.
	 */
	private boolean hasPromptNetWorkUnConnected = false;
	private boolean hasRetried = false;

	final MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Logger.i(TAG, "onError");
			mediaPlayer.currentStatus = 8;
			if (!hasPromptNetWorkUnConnected) {
				hasPromptNetWorkUnConnected = true;
				Toast.makeText(mContext, mContext.getString(R.string.network_unconnected), Toast.LENGTH_LONG).show();
			}
			NetworkUtil.isNetworkAvailable(mContext);
			// A second error before any successful prepare is absorbed without another retry.
			if (hasRetried) {
				return true;
			}
			hasRetried = true;
			try {
				// Retries the same source from idle, once until a prepare succeeds again. The
				// clock restarts, so the next reported time covers only this retry.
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
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}

	};

	final MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// After a seek, hideBarRunnable is scheduled 2000 ms later, but only while the
				// player is playing.
				hideBarHandler.postDelayed(hideBarRunnable, 2000);
			}
		}
	};

	final MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			Logger.i(TAG, "onBufferingUpdate:" + percent);
		}
	};

	final MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};

	final MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Logger.i(TAG, "mediaPlayer onVideoSizeChanged");
		}
	};

	/**
	 * Note the argument order: height before width for the video. Example: video 1920x1080 in a
	 * 1080x1920 layout gives ra1 1.78 over ra2 0.56, so w = 1080 and h = 1080 * 1080 / 1920 = 607.
	 * A 480x640 video in a 1080x607 layout gives ra1 0.75 under ra2 1.78, so h = 607 and w =
	 * (int)(607 * 0.75) = 455. A zero video dimension leaves the layout as it is.
	 */
	@SuppressLint("NewApi")
	public void resetVideoSize(int videoHeight, int videoWidth, int layoutWidth, int layoutHeight, TextureView mTextureView) {
		Logger.i(TAG, "videoHeight:" + videoHeight + ",videoWidth:" + videoWidth + ",layoutWidth:" + layoutWidth+",layoutHeight:"+layoutHeight);
		if(videoHeight > 0 && videoWidth > 0) {
			float ra1 = videoWidth / (videoHeight + 0.0f);
			float ra2 = layoutWidth / (layoutHeight + 0.0f);
			
			// Fit the video into the layout keeping its aspect ratio
			int h = ra1 < ra2 ? layoutHeight : (layoutWidth * videoHeight / videoWidth);
			int w = (int) (ra1 < ra2 ?  layoutHeight * ra1 : layoutWidth);
			
			ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
	        params.width = w;
	        params.height =  h;
	        mTextureView.setLayoutParams(params);
		}
	}

	/**
	 * Re-registers the same seven listeners as setMediaPlayerListeners, run through a Handler so
	 * it happens on this view's looper.
	 */
	Handler resetMediaPlayerListenerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mediaPlayer.setOnPreparedListener(onPreparedListener);
			mediaPlayer.setOnCompletionListener(onCompletionListener);
			mediaPlayer.setOnErrorListener(onErrorListener);

			mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
			mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
			mediaPlayer.setOnInfoListener(onInfoListener);
			mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
		}
	};

	SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				hideBarHandler.removeCallbacks(hideBarRunnable);
				// Progress is turned into a fraction of the bar: 50 of 100 on a 200000 ms video
				// seeks to 100000 ms. Only user drags seek, so programmatic progress updates don't
				// loop back into the player.
				float seekToProgress = progress / (float) seekBar.getMax();
				mediaPlayer.seekTo((int) (seekToProgress * mediaPlayer.getDuration()));
				if (mediaPlayer != null) {
					mediaPlayer.isPlaying();
				}
			}
		}
	};

	OnClickListener fullScreenListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.e("spy", "ivFullScreen onClick");
		}

	};
	
	OnClickListener touchPlayerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}
	};
	
	
	Surface mSurface;
	
	TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			Logger.i(TAG, "onSurfaceTextureUpdated");
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
			Logger.i(TAG, "onSurfaceTextureSizeChanged");
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			Logger.i(TAG, "onSurfaceTextureDestroyed");
			// Releasing the Surface wrapper and nulling it makes resetSuface and initStartState
			// treat the view as having no surface until the next onSurfaceTextureAvailable.
			if (mSurface != null) {
				mSurface.release();
				mSurface = null;
			}
			// Returning true tells TextureView to release the SurfaceTexture itself.
			return true;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
				int height) {
			Logger.i(TAG, "onSurfaceTextureAvailable");
			Logger.i("onSurfaceTextureAvailable", "onSurfaceTextureAvailable");
			Logger.i("onSurfaceTextureAvailable", "onSurfaceTextureAvailable");
			Logger.i("onSurfaceTextureAvailable", "onSurfaceTextureAvailable");
			
			try {
				// A new Surface wraps each new texture; the player is then reset and reloaded from
				// idle, even if start already loaded the source, so the surface and source are set
				// in a legal order.
				mSurface = new Surface(surface);
				mediaPlayer.reset();
				mediaPlayer.currentStatus = 0;
				mediaPlayer.setSurface(mSurface);
				mediaPlayer.setDataSource(mSource);
				mediaPlayer.currentStatus = 1;
				
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepareAsync();
				mediaPlayer.currentStatus = 7;
				// The load-time clock restarts here, so the reported time covers only this
				// prepare.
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
	};
}
