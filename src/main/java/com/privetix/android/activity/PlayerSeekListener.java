/*
 * Finishes a seek by re-enabling the seek bar, which the error listener disables, and showing the
 * video layout. Playback resumes only if the play control layout is visible; otherwise access$4800
 * gets true and start is not called. Either way, loading is hidden and progress updates restart.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;

import com.privetix.android.util.Logger;

class PlayerSeekListener implements MediaPlayer.OnSeekCompleteListener {
  final VideoDetailActivity2 activity;

  PlayerSeekListener(VideoDetailActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onSeekComplete(MediaPlayer mp) {
    Logger.debug("VideoDetailActivity2", "onSeekComplete");
    this.activity.seekBar.setEnabled(true);
    this.activity.videoLayout.setVisibility(0);

    if (this.activity.playControlLayout.getVisibility() == 0) {
      VideoDetailActivity2.access$4800(this.activity, false);
      this.activity.mediaPlayer.start();
      this.activity.mediaPlayer.currentStatus = 3;
    } else {
      VideoDetailActivity2.access$4800(this.activity, true);
    }
    this.activity.hideLoading();
    this.activity.startProgressUpdate();
  }
}
