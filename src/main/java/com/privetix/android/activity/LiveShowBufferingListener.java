/*
 * Mirrors the player's buffering percentage onto the seek bar's secondary progress.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;

import com.privetix.android.util.Logger;

class LiveShowBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final LiveShowActivity2 activity;
    
    LiveShowBufferingListener(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.log("VideoDetailActivity2", "onBufferingUpdate1:" + percent);
        // Scales the 0–100 percent to the bar's range: 40 percent with a max of 1000 gives 400.
        activity.seekBar.setSecondaryProgress((int)(((float)percent / 100) * activity.seekBar.getMax()));
    }

}
