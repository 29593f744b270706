/*
 * Recovers from a player error by clearing the progress display and reloading the same video URL
 * from scratch. The loading view and controls are shown only for the first error, because hasError
 * is set then and is not cleared here. The retry view appears only when a network is available.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;
import android.view.View;

import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.util.NetworkUtil;

import java.io.IOException;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
  final VideoDetailActivity2 activity;
  final VideoInfo info;

  PlayerErrorListener(VideoDetailActivity2 activity, VideoInfo info) {
    this.activity = activity;
    this.info = info;
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    Logger.debug("VideoDetailActivity2", "onError(" + what + ", " + extra + ")");

    this.activity.seekBar.setEnabled(false);
    this.activity.currentTimeText.setText("00:00");
    this.activity.seekBar.setProgress(0);

    if (!this.activity.hasError) {
      this.activity.hasError = true;
      this.activity.showLoading();
      this.activity.showControls();
    }
    if (NetworkUtil.isNetworkAvailable(this.activity)) {
      this.activity.retryView.setVisibility(View.VISIBLE);
    }
    // reset the player and prepare the same source again
    try
    {
      // Each step writes its own currentStatus value, so if a step throws, the status stays at the
      // last step that succeeded.
      this.activity.mediaPlayer.reset();
      this.activity.mediaPlayer.currentStatus = 0;

      this.activity.mediaPlayer.setDataSource(this.info.videoUrl);
      this.activity.mediaPlayer.currentStatus = 1;

      this.activity.mediaPlayer.prepareAsync();
      this.activity.mediaPlayer.currentStatus = 7;

      // PlayerPreparedListener measures preparation time from this timestamp.
      this.activity.prepareStartTime = System.currentTimeMillis();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Returning true marks the error as handled, so the platform does not also call the completion
    // listener.
    return true;
  }
}
