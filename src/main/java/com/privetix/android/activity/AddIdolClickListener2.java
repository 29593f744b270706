/*
 * Adapter retry callback that, whatever the interface's name, stores the tapped view on the
 * activity as addIdolView, starts the activity's add-idol request and records an analytics click
 * event.
 */
package com.privetix.android.activity;

import android.view.View;

import com.privetix.android.adapter2.VideoDetailListViewAdapter3;

class AddIdolClickListener2 implements VideoDetailListViewAdapter3.OnRetryListener {
  final VideoDetailActivity2 activity;

  AddIdolClickListener2(VideoDetailActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onRetry(View view) {
    this.activity.addIdolView = view;
    this.activity.addIdol(view);
    com.umeng.analytics.MobclickAgent.onEvent(this.activity, "add_idol_btn_click_count");
  }
}
