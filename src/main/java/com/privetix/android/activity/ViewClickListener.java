/*
 * Routes the adapter's section-click callback to the activity's onFlowerClick and passes the
 * tapped view along.
 */
package com.privetix.android.activity;

import android.view.View;

import com.privetix.android.adapter2.VideoDetailListViewAdapter3;

class ViewClickListener implements VideoDetailListViewAdapter3.OnSectionClickListener {
  final VideoDetailActivity activity;

  ViewClickListener(VideoDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSectionClick(View v) {
    this.activity.onFlowerClick(v);
  }
}
