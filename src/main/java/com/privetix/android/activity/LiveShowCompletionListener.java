/*
 * When playback reaches the end, rewinds the player to the start, zeroes the seek bar and time
 * label, switches the controls to the play state and shows the control bar.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;

import com.privetix.android.util.Logger;

class LiveShowCompletionListener implements
        MediaPlayer.OnCompletionListener {
    final LiveShowActivity2 activity;
    
    LiveShowCompletionListener(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.log("VideoDetailActivity2", "onCompletion");
        // Seeking to 0 makes the next start play from the beginning.
        activity.mediaPlayer.seekTo(0);
        activity.seekBar.setProgress(0);
        activity.currentTimeText.setText(activity.formatTime(0L));
        activity.updatePlayState(true);
        activity.showBar();
    }

}
