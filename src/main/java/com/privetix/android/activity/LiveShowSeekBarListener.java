/*
 * Applies user drags on LiveShowActivity2's seek bar to the player and ignores progress changes
 * made by code. Only onProgressChanged acts; the tracking callbacks are empty.
 */
package com.privetix.android.activity;

import android.view.View;
import android.widget.SeekBar;

class LiveShowSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final LiveShowActivity2 activity;
    
    LiveShowSeekBarListener(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser) {
            // During playback, the buffering indicator replaces the play button until
            // LiveShowSeekListener restores it when the seek finishes.
            if (activity.mediaPlayer.isPlaying()) {
                activity.showBuffering();
                activity.playButton.setVisibility(View.GONE);
            }
            activity.cancelHideBar();
            // Progress 250 of max 1000 on a 200000 ms video gives percent 0.25 and a seek to 50000
            // ms. The time label shows that target at once.
            float percent = progress / (float) seekBar.getMax();
            activity.currentTimeText.setText(activity.formatTime((long)(percent * activity.mediaPlayer.getDuration())));
            activity.mediaPlayer.seekTo((int) (percent * activity.mediaPlayer.getDuration()));
        }
    }
}
