/*
 * Runs on the Timer's thread. While currentStatus is 3 it reads the player's position and duration
 * there, then hands both to ProgressUpdateRunnable through runOnUiThread, because views may only
 * be changed on the UI thread.
 */
package com.privetix.android.adapter2;

import java.util.TimerTask;

/**
 * 进度条任务
 */
class ProgressTimerTask extends TimerTask {

	final VideoDetailListViewAdapter3 adapter;

	final VideoDetailListViewAdapter3.HeadViewHolder holder;

	ProgressTimerTask(VideoDetailListViewAdapter3 adapter, VideoDetailListViewAdapter3.HeadViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void run() {
		if (adapter.mediaPlayer.currentStatus == 3) {
			final int currentPosition = adapter.mediaPlayer.getCurrentPosition();
			final int duration = adapter.mediaPlayer.getDuration();

			adapter.activity.runOnUiThread(new ProgressUpdateRunnable(this, currentPosition, duration));
		}
	}
}
