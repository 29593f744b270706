/*
 * When the player finishes preparing, reports how long preparation took and sizes the video to the
 * container. Only if the activity is active does it go on: it starts playback, or, when paused,
 * hides loading and calls access$4800 with true.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;

import com.privetix.android.util.Logger;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
  final VideoDetailActivity2 activity;

  PlayerPreparedListener(VideoDetailActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    Logger.debug("VideoDetailActivity2", "OnPreparedListener");
    // Elapsed time since prepareStartTime. For example, a start at 10000 ms and this callback at
    // 11500 ms gives 1500.
    long preparedTime = System.currentTimeMillis() - this.activity.prepareStartTime;
    VideoDetailActivity2.access$5300(this.activity, preparedTime);
    this.activity.mediaPlayer.currentStatus = 2;
    int videoWidth = this.activity.mediaPlayer.getVideoWidth();
    int videoHeight = this.activity.mediaPlayer.getVideoHeight();
    this.activity.resizeVideo(videoWidth, videoHeight, this.activity.containerWidth, this.activity.containerHeight);
    if (this.activity.isActive)
      if (!this.activity.isPaused) {
        this.activity.startPlay();
      } else {
        this.activity.hideLoading();
        VideoDetailActivity2.access$4800(this.activity, true);
      }
  }
}
