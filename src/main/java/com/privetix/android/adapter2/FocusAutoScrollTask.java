package com.privetix.android.adapter2;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. It reads the pager position there and posts the actual switch to the
 * UI thread.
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
        int nextPosition = holder.pager.getCurrentItem() + 1;
        // Wraps past the last page. With 3 entries, moving from page 2 goes to page 0.
        if (nextPosition > adapter.focusList.size() - 1)
            nextPosition = 0;
        // The title view's context must be an Activity to reach runOnUiThread.
        StaggeredGridAdapter.FocusSwitchRunnable mRun = adapter.new FocusSwitchRunnable(
                holder.title, adapter.focusList.get(nextPosition).title, holder.pager, nextPosition);
        ((Activity) holder.title.getContext()).runOnUiThread(mRun);
    }
}
