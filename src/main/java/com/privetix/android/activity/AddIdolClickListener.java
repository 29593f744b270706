/*
 * Handles the adapter's retry callback by storing the clicked view on the activity, starting
 * addIdol with that view, and logging an analytics event for the click.
 */
package com.privetix.android.activity;

import android.view.View;

import com.privetix.android.adapter2.VideoDetailListViewAdapter3;

class AddIdolClickListener implements VideoDetailListViewAdapter3.OnRetryListener {
    final VideoDetailActivity activity;

    AddIdolClickListener(VideoDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry(View v) {
        activity.idolView = v;
        activity.addIdol(v);
        com.umeng.analytics.MobclickAgent.onEvent(activity, "add_idol_btn_click_count");
    }
}
