/*
 * Runnable that hides the control bar only while the player is playing, so a paused player keeps
 * its controls visible.
 */
package com.privetix.android.activity;

import com.privetix.android.util.Logger;

class LiveShowHideBarTask implements Runnable {
    final LiveShowActivity2 activity;
    
    LiveShowHideBarTask(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mediaPlayer.isPlaying()) {
            Logger.log("VideoDetailActivity2", "hideBarRunnable run hideBar");
            activity.hideBar();
        }
    }

}
