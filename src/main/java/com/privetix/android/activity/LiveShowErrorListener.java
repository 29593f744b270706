/*
 * Recovers from a playback error on LiveShowActivity2. It disables and zeroes the seek bar and,
 * once, shows the buffering indicator, the bar and a network toast. It shows the reload view when
 * the network is up. It then resets the player and prepares the same url again asynchronously,
 * recording the start time that LiveShowPreparedListener uses to measure the load.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.util.NetworkUtil;

import java.io.IOException;

class LiveShowErrorListener implements
        MediaPlayer.OnErrorListener {
    final LiveShowActivity2 activity;
    final VideoInfo videoInfo;
    
    LiveShowErrorListener(LiveShowActivity2 activity,
            VideoInfo videoInfo) {
        this.activity = activity;
        this.videoInfo = videoInfo;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log("VideoDetailActivity2", "onError(" + what + ", " + extra + ")");
        activity.seekBar.setEnabled(false);
        activity.currentTimeText.setText("00:00");
        activity.seekBar.setProgress(0);
        // errorShown limits the toast and buffering display to the first error; later errors skip
        // them while the flag stays true.
        if (!activity.errorShown) {
            activity.errorShown = true;
            activity.showBuffering();
            activity.showBar();
            Toast.makeText(activity, activity.getString(R.string.network_unconnected), Toast.LENGTH_LONG).show();
        }
        if (NetworkUtil.isNetworkAvailable(activity)) {
            activity.reloadView.setVisibility(View.VISIBLE);
        }
        // state is written after each step. If a call throws, state keeps the last value written
        // and the exception is printed.
        try {
            activity.mediaPlayer.reset();
            activity.mediaPlayer.state = 0;
            activity.mediaPlayer.setDataSource(videoInfo.url);
            activity.mediaPlayer.state = 1;
            /**
             * prepareAsync()异步缓冲到可以播放状态，变更状态为STATE_PREPARING *
             */
            activity.mediaPlayer.prepareAsync();
            activity.mediaPlayer.state = 7;

            // Read by LiveShowPreparedListener to compute how long preparation took.
            activity.prepareStartTime = System.currentTimeMillis();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }

}
