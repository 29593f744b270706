/*
 * Mirrors the player's buffer percentage onto the seek bar's secondary progress.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;

import com.privetix.android.util.Logger;

class PlayerBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
  final VideoDetailActivity2 activity;

  PlayerBufferingListener(VideoDetailActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    Logger.debug("VideoDetailActivity2", "onBufferingUpdate1:" + percent);

    // Scales the percentage to the bar's range: 40 percent of a max of 1000 gives 0.4 * 1000 =
    // 400.
    int pos = (int) (percent / 100.0F * this.activity.seekBar.getMax());
    this.activity.seekBar.setSecondaryProgress(pos);
  }
}
