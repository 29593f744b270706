package com.privetix.android.adapter2;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. It cancels the timer once the activity is finishing, and otherwise
 * posts the work to the UI thread, where the next page is computed and shown.
 */
class FocusAutoScrollTask extends TimerTask {
    final StaggeredGridAdapter adapter;
    final StaggeredGridAdapter.TopFocusHolder holder;

    FocusAutoScrollTask(StaggeredGridAdapter adapter, StaggeredGridAdapter.TopFocusHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        // The title view's context must be an Activity to reach runOnUiThread.
        Activity activity = (Activity) holder.title.getContext();
        if (activity.isFinishing()) {
            adapter.focusTimer.cancel();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter.focusList.size() == 0)
                    return;
                int nextPosition = holder.pager.getCurrentItem() + 1;
                // Wraps past the last page. With 3 entries, moving from page 2 goes to page 0.
                if (nextPosition > adapter.focusList.size() - 1)
                    nextPosition = 0;
                StaggeredGridAdapter.FocusSwitchRunnable mRun = adapter.new FocusSwitchRunnable(
                        holder.title, adapter.focusList.get(nextPosition).title, holder.pager, nextPosition);
                mRun.run();
            }
        });
    }
}
