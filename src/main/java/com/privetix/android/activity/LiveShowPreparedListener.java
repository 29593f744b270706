/*
 * Runs when asynchronous preparation finishes. It reports the time since prepareStartTime, sets
 * the player's state field to 2 and resizes the video to the surface. Playback starts only when
 * playWhenPrepared is set and the screen is not paused. A paused screen gets the play-state
 * controls instead.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;

import com.privetix.android.util.Logger;

class LiveShowPreparedListener implements MediaPlayer.OnPreparedListener {
    final LiveShowActivity2 activity;
    
    LiveShowPreparedListener(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.log("VideoDetailActivity2", "OnPreparedListener");
        /**
         * 从prepare-->prepared状态
         */
        long loadTime = System.currentTimeMillis() - activity.prepareStartTime;
        activity.reportLoadTime(loadTime);
        activity.mediaPlayer.state = 2;

        int videoWidth = activity.mediaPlayer.getVideoWidth();
        int videoHeight = activity.mediaPlayer.getVideoHeight();

        activity.resizeVideo(videoWidth, videoHeight,
                activity.surfaceWidth, activity.surfaceHeight);
        // With playWhenPrepared false, the player is left prepared without starting and the
        // buffering indicator is not touched.
        if (activity.playWhenPrepared) {
            if (!activity.paused) {
                activity.startPlayback();
            } else {
                activity.hideBuffering();
                activity.updatePlayState(true);
            }
        }
    }
}
