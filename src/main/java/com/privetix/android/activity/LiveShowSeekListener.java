/*
 * After a seek finishes on LiveShowActivity2, re-enables the seek bar, shows the play button,
 * hides buffering and schedules the control bar to hide.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;
import android.view.View;

import com.privetix.android.util.Logger;

class LiveShowSeekListener implements MediaPlayer.OnSeekCompleteListener {
    final LiveShowActivity2 activity;
    
    LiveShowSeekListener(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.log("VideoDetailActivity2", "onSeekComplete");
        activity.seekBar.setEnabled(true);
        activity.playButton.setVisibility(View.VISIBLE);
        // A visible pause button is taken to mean playback was running, so it resumes and the
        // state field becomes 3. Otherwise the controls show the play state.
        if (activity.pauseButton.getVisibility() == View.VISIBLE) {
            activity.updatePlayState(false);
            activity.mediaPlayer.start();
            activity.mediaPlayer.state = 3;
        } else {
            activity.updatePlayState(true);
        }
        activity.hideBuffering();
        activity.scheduleHideBar();
    }

}
