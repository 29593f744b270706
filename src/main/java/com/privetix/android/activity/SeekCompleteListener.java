/*
 * Runs when a seek finishes: it re-enables the seek bar, refreshes the seek UI, and restarts
 * progress updates if the player is playing.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnSeekCompleteListener;

import com.privetix.android.util.Logger;

class SeekCompleteListener implements OnSeekCompleteListener {

    final FullScreenVideoPlayActivity activity;

    SeekCompleteListener(FullScreenVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.info("FullScreenVideoPlayActivity", "onSeekComplete: mp.getCurrentPosition() == "
                + mp.getCurrentPosition());
        activity.seekBar.setEnabled(true);
        activity.updateSeekUi();
        if (activity.mediaPlayer.isPlaying()) {
            // The progress task is reposted only while playing and only after a 2000 ms delay, so
            // a paused player gets no progress refresh after seeking.
            activity.progressHandler.postDelayed(activity.progressTask, 2000);
        }

    }

}
