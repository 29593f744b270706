/*
 * Carries one position and duration sample, taken together by ProgressTimerTask, onto the UI
 * thread and passes it to the activity's updateProgress.
 */
package com.privetix.android.activity;

class ProgressUpdateRunnable implements Runnable{

    final ProgressTimerTask task;
    final int position;
    final int duration;
    
    ProgressUpdateRunnable(ProgressTimerTask task, int position, int duration){
        this.task = task;
        this.position = position;
        this.duration = duration;
    }
    
    @Override
    public void run() {
        task.activity.updateProgress(position, duration);
    }
    
}
