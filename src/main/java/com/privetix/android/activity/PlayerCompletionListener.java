/*
 * After playback ends, rewinds the player to the start and resets the seek bar and time label to
 * zero. It then calls access$4800 with true and brings the controls back.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;

import com.privetix.android.util.Logger;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener
{
  final VideoDetailActivity2 activity;

  PlayerCompletionListener(VideoDetailActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    Logger.debug("VideoDetailActivity2", "onCompletion");
    this.activity.mediaPlayer.seekTo(0);
    this.activity.seekBar.setProgress(0);
    this.activity.currentTimeText.setText(VideoDetailActivity2.access$4400(this.activity, 0L));
    VideoDetailActivity2.access$4800(this.activity, true);
    this.activity.showControls();
  }
}
