/*
 * Runs on the UI thread to show the position and duration captured by ProgressTimerTask2 as time
 * labels and as seek bar progress.
 */
package com.privetix.android.activity;

class ProgressUpdater implements Runnable {
    final ProgressTimerTask2 owner;
    final int position;
    final int duration;

    ProgressUpdater(ProgressTimerTask2 owner, int position, int duration) {
        this.owner = owner;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public void run() {
        owner.activity.currentTimeText.setText(owner.activity.formatTime(position));
        owner.activity.durationText.setText(owner.activity.formatTime(duration));
        // 30000 ms of 120000 ms gives 0.25, which with a max of 1000 sets progress to 250.
        float scale = position / (float) duration;
        int max = owner.activity.seekBar.getMax();
        owner.activity.seekBar.setProgress((int)(scale * max));
    }
}
