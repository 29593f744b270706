/*
 * Timer task that samples the player's position and duration on the timer thread. It hands both
 * values to ProgressUpdateRunnable, which applies them on the UI thread.
 */
package com.privetix.android.activity;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    final FullScreenVideoPlayActivity activity;

    ProgressTimerTask(FullScreenVideoPlayActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // 仅在播放中时更新进度
        if (activity.mediaPlayer.currentStatus == 3) {
            // Nothing is posted unless currentStatus is 3, so a paused player's progress bar is
            // left untouched; position and duration are read together as one sample.
            final int position = activity.mediaPlayer.getCurrentPosition();

            final int duration = activity.mediaPlayer.getDuration();
            activity.runOnUiThread(new ProgressUpdateRunnable(this, position, duration));
            
        }
    }   
}
