/*
 * Restores or starts video playback whenever the player's SurfaceHolder gets a surface;
 * surfaceChanged and surfaceDestroyed only log. surfaceCreated fits the surface to the video and
 * attaches it to the player. On SDK 11 and above it then resumes according to the state the
 * previous screen put in the intent; on older SDKs it rebuilds the player from videoUrl. It keeps
 * the player's playerState field in step with the start, pause, reset and load calls it makes, and
 * it reads flags that ShareClickListener also changes.
 */
package com.privetix.android.activity;

import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.privetix.android.util.Logger;

import java.io.IOException;

class VideoSurfaceCallback implements SurfaceHolder.Callback {

    final FullScreenVideoPlayActivity activity;

    VideoSurfaceCallback(FullScreenVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.info("FullScreenVideoPlayActivity", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info("FullScreenVideoPlayActivity", "surfaceCreatedsurfaceCreated");
        int videoWidth = activity.mediaPlayer.getVideoWidth();
        int videoHeight = activity.mediaPlayer.getVideoHeight();
        // The surface is sized from the player's reported video size before the display is
        // attached.
        activity.fitVideoToSurface(videoWidth, videoHeight, activity.containerView, activity.surfaceView);
        Surface s = holder.getSurface();
        try {
            // If setDisplay throws but the surface is still valid, the exception is dropped and
            // setup continues.
            activity.mediaPlayer.setDisplay(holder);
        } catch (IllegalArgumentException e) {
            if (!s.isValid()) {
                boolean dup = false;
                StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                // stack[2] is taken as this method's frame. Any deeper frame with the same class
                // and method name marks a repeated entry, and every such frame sends its own
                // report.
                StackTraceElement key = stack[2];
                String myPos = key.getClassName() + "." + key.getMethodName();

                for (int i = 3; i < stack.length; i++) {
                    StackTraceElement item = stack[i];
                    String beingChecked = item.getClassName() + "." + item.getMethodName();
                    if (myPos.equals(beingChecked)) {
                        // 重复进入时上报调用栈
                        if (Build.VERSION.SDK_INT >= 14) {
                            StringBuilder sb = new StringBuilder();
                            for (int j = 0; j < stack.length; j++) {
                                sb.append(stack[j].toString() + "\n");
                            }
                            com.umeng.analytics.MobclickAgent.reportError(activity, sb.toString());
                        }
                        dup = true;
                    }
                }
                // With no repeat, the surface view is hidden and shown again and the method
                // returns before touching the player. A repeated entry falls through and continues
                // setup.
                if (!dup) {
                    activity.surfaceView.setVisibility(View.INVISIBLE);
                    activity.surfaceView.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        if (activity.pendingRestore) {

        }
        // SDK 11 and above keep the existing player and only change its play state.
        if (Build.VERSION.SDK_INT >= 11) {
            // 3: 播放中, 4: 已暂停
            int preStatus = activity.getIntent().getIntExtra("mediaPlayerPreStatus", 3);
            if (preStatus == 3) {
                // A player paused for a popup stays paused. prepareControls runs only if the ad
                // was not clicked, and pausedForPopup is cleared so the next surface creation
                // resumes playback.
                if (activity.pausedForPopup) {
                    if (!activity.adClicked)
                        activity.prepareControls();
                    activity.mediaPlayer.pause();
                    activity.mediaPlayer.playerState = 4;
                    FullScreenVideoPlayActivity.access$2800(activity, true);
                    activity.pausedForPopup = false;
                } else {
                    activity.mediaPlayer.start();
                    activity.mediaPlayer.playerState = 3;
                    FullScreenVideoPlayActivity.access$2800(activity, false);
                    activity.hideBar();
                }
            } else if (preStatus == 4) {
                FullScreenVideoPlayActivity.access$2800(activity, true);
                // The timer starts and one progress update is pushed at once, so the bar shows the
                // held position before the first tick.
                activity.startProgressTimer();
                int position = activity.mediaPlayer.getCurrentPosition();
                int duration = activity.mediaPlayer.getDuration();
                activity.updateProgress(position, duration);
                activity.prepareControls();
            }
        } else {
            // playerState follows each step: 0 after reset, 1 after setDataSource, 7 after
            // prepareAsync. If setDataSource throws, playerState stays 0 and neither setupPlayback
            // nor the timer runs.
            activity.mediaPlayer.reset();
            activity.mediaPlayer.playerState = 0;
            try {
                activity.mediaPlayer.setDataSource(activity.videoUrl);
                activity.mediaPlayer.playerState = 1;
                activity.mediaPlayer.prepareAsync();
                activity.mediaPlayer.playerState = 7;
                activity.setupPlayback();
                activity.startProgressTimer();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info("FullScreenVideoPlayActivity", "surfaceDestroyed");
    }

}
