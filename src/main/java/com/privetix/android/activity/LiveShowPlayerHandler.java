/*
 * Handler that attaches six listeners to activity.mediaPlayer on receiving any message: prepared,
 * buffering, error, completion, info and seek-complete. The listeners are supplied once through
 * the constructor, and the same instances are set again on every message. Message content is never
 * inspected, so any message is enough to wire the player. The work runs on the thread whose Looper
 * the Handler was created with.
 */
package com.privetix.android.activity;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

class LiveShowPlayerHandler extends Handler {
    final LiveShowActivity2 activity;
    final MediaPlayer.OnPreparedListener preparedListener;
    final MediaPlayer.OnBufferingUpdateListener bufferingListener;
    final MediaPlayer.OnErrorListener errorListener;
    final MediaPlayer.OnCompletionListener completionListener;
    final MediaPlayer.OnInfoListener infoListener;
    final MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    LiveShowPlayerHandler(LiveShowActivity2 activity,
            MediaPlayer.OnPreparedListener preparedListener,
            MediaPlayer.OnBufferingUpdateListener bufferingListener,
            MediaPlayer.OnErrorListener errorListener,
            MediaPlayer.OnCompletionListener completionListener,
            MediaPlayer.OnInfoListener infoListener,
            MediaPlayer.OnSeekCompleteListener seekCompleteListener) {
        this.activity = activity;
        this.preparedListener = preparedListener;
        this.bufferingListener = bufferingListener;
        this.errorListener = errorListener;
        this.completionListener = completionListener;
        this.infoListener = infoListener;
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The player must already exist when a message arrives, since each call dereferences
        // activity.mediaPlayer.
        activity.mediaPlayer.setOnPreparedListener(preparedListener);
        activity.mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        activity.mediaPlayer.setOnErrorListener(errorListener);
        activity.mediaPlayer.setOnCompletionListener(completionListener);
        activity.mediaPlayer.setOnInfoListener(infoListener);
        activity.mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
    }
}
