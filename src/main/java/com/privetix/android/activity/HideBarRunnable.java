/*
 * Posted task that hides the player's control bar, but only if the player is still playing when it
 * runs. A pause in the meantime keeps the bar showing.
 */
package com.privetix.android.activity;

import com.privetix.android.util.Logger;

class HideBarRunnable implements Runnable {

    final FullScreenVideoPlayActivity activity;

    HideBarRunnable(FullScreenVideoPlayActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if(activity.mediaPlayer.isPlaying()){
            Logger.info("FullScreenVideoPlayActivity", "hideBarRunnable run hideBar");
            activity.hideBar();
        }
    }
    
}
