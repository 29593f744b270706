/*
 * Timer task that, while the player's state field is 3, reads position and duration on the timer
 * thread and hands them to the UI thread through ProgressUpdater.
 */
package com.privetix.android.activity;

import java.util.TimerTask;

class ProgressTimerTask2 extends TimerTask {
    final LiveShowActivity2 activity;
    
    ProgressTimerTask2(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Other state values post nothing, leaving the labels and bar as they were.
        if (activity.mediaPlayer.state == 3) {
            int position = activity.mediaPlayer.getCurrentPosition();
            int duration = activity.mediaPlayer.getDuration();
            activity.runOnUiThread(new ProgressUpdater(this, position, duration));
        }
    }
}
