/*
 * Turns the player's buffering-start and buffering-end info events into showing and hiding the
 * loading view; every other info code is only logged.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;

import com.privetix.android.util.Logger;

class PlayerInfoListener implements MediaPlayer.OnInfoListener {
  final VideoDetailActivity2 activity;

  PlayerInfoListener(VideoDetailActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    Logger.debug("VideoDetailActivity2", "onInfo(" + what + ", " + extra + ")");
    // 701: buffering started, 702: buffering ended
    if (what == 701)
      this.activity.showLoading();
    else if (what == 702) {
      this.activity.hideLoading();
    }
    return false;
  }
}
