/*
 * Stops playback when a message arrives. It purges and cancels the Timer it was given, if any,
 * then stops and resets the player and sets currentStatus to 0.
 */
package com.privetix.android.adapter2;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;

/**
 * 停止播放任务
 */
class StopPlayerHandler extends Handler {

	final VideoDetailListViewAdapter3 adapter;

	final Timer timer;

	StopPlayerHandler(VideoDetailListViewAdapter3 adapter, Timer timer) {
		this.adapter = adapter;
		this.timer = timer;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (timer != null) {
			timer.purge();
			timer.cancel();
		}

		adapter.mediaPlayer.stop();
		adapter.mediaPlayer.reset();
		adapter.mediaPlayer.currentStatus = 0;
	}
}
