/*
 * Shows one snapshot of position and duration as formatted times and as seek bar progress scaled
 * to the bar's max.
 */
package com.privetix.android.adapter2;

/**
 * 进度条更新任务
 */
class ProgressUpdateRunnable implements Runnable {

	final ProgressTimerTask task;

	final int currentPosition;

	final int duration;

	ProgressUpdateRunnable(ProgressTimerTask task, int currentPosition, int duration) {
		this.task = task;
		this.currentPosition = currentPosition;
		this.duration = duration;
	}

	@Override
	public void run() {
		task.holder.currentTimeText.setText(task.adapter.formatTime(currentPosition));
		task.holder.totalTimeText.setText(task.adapter.formatTime(duration));

		// For example, 30000 of 120000 ms gives 0.25, so a bar whose max is 1000 moves to 250.
		float mediaPlayerPercent = (float) currentPosition / duration;
		int seekBarMax = task.holder.seekBar.getMax();

		int progressbar = (int) (mediaPlayerPercent * seekBarMax);
		task.holder.seekBar.setProgress(progressbar);
	}
}
