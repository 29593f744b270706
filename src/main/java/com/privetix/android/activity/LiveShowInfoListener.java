/*
 * Shows the buffering indicator when the player reports that buffering has started and hides it
 * when buffering ends. Other info codes are only logged.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;

import com.privetix.android.util.Logger;

class LiveShowInfoListener implements MediaPlayer.OnInfoListener {
    final LiveShowActivity2 activity;
    
    LiveShowInfoListener(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.log("VideoDetailActivity2", "onInfo(" + what + ", " + extra + ")");
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {//开始缓冲
            activity.showBuffering();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {//缓冲结束
            activity.hideBuffering();
        }
        // Returning false tells MediaPlayer the info was not consumed.
        return false;
    }

}
