/*
 * Runs once the media player has prepared a source. It reports the time since adapter.startTime,
 * sets state to 2 and enables the seek bar. Nothing more happens until adFinished is set. After
 * that, either playback starts, the video is saved, any stored position is restored and the
 * runnable is posted for 2000 ms later, or, with keepPaused set, the loading image is hidden and
 * the play button shows.
 */
package com.privetix.android.adapter2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.privetix.android.util.Logger;
import com.privetix.android.tools.DB.StaticDBUtils;

/**
 * media player准备就绪监听器
 */
class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

	final VideoDetailListViewAdapter3 adapter;

	final VideoDetailListViewAdapter3.HeadViewHolder holder;

	final Handler handler;

	final Runnable runnable;

	PlayerPreparedListener(VideoDetailListViewAdapter3 adapter, VideoDetailListViewAdapter3.HeadViewHolder holder, Handler adCountdownHandler, Runnable hideTask) {
		this.adapter = adapter;
		this.holder = holder;
		this.handler = adCountdownHandler;
		this.runnable = hideTask;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.info("VideoDetailListViewAdapter", "mediaPlayer onPrepared");

		// 统计视频详情页HeadView加载完毕的时间
		long headViewLoadTime = System.currentTimeMillis() - adapter.startTime;
		// For example, startTime 1000 and a prepare at 3500 report 2500 ms.
		adapter.reportLoadTime(headViewLoadTime);

		adapter.mediaPlayer.state = 2;
		holder.seekBar.setEnabled(true);

		// If the ad has not finished, the player stays prepared but not started, and the buttons
		// and loading image are not touched.
		if (adapter.adFinished) {
			if (!adapter.keepPaused) {
				adapter.activity.setVideoExtraInfo(adapter.videoInfo.extraInfo);

				// 直接播放视频
				mp.start();

				// 保存当前播放的视频信息
				StaticDBUtils.insertOne(adapter.activity, adapter.videoInfo);

				// -1 means no saved position; resetting it after the seek means a later prepare
				// does not seek again.
				if (adapter.mediaPlayer.currentVideoPosition != -1) {
					Log.e("VideoDetailListViewAdapter", "currentVideoPosition != -1");
					Log.i("VideoDetailListViewAdapter", "mp.getCurrentPosition() == " + mp.getCurrentPosition());
					Log.i("VideoDetailListViewAdapter", "mediaPlayer.currentVideoPosition == " + adapter.mediaPlayer.currentVideoPosition);
					mp.seekTo(adapter.mediaPlayer.currentVideoPosition);
					Log.d("VideoDetailListViewAdapter", "mp.getCurrentPosition() == " + mp.getCurrentPosition());
					adapter.mediaPlayer.currentVideoPosition = -1;
				}
				adapter.mediaPlayer.state = 3;
				adapter.showLoadingImage(holder.loadingImage, false);
				holder.playButton.setVisibility(View.GONE);
				holder.pauseButton.setVisibility(View.VISIBLE);

				handler.postDelayed(runnable, 2 * 1000);
			} else {
				adapter.showLoadingImage(holder.loadingImage, false);
				holder.playButton.setVisibility(View.VISIBLE);
				holder.pauseButton.setVisibility(View.GONE);
			}
		}
	}
}
