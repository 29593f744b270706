/*
 * Disables the tapped view before passing it to the activity's onFavoriteClick. Further taps on
 * that view do nothing until some code enables it again.
 */
package com.privetix.android.activity;

import android.view.View;

import com.privetix.android.adapter2.VideoDetailListViewAdapter3;

class DisabledViewClickListener implements VideoDetailListViewAdapter3.OnDashangListener {
  final VideoDetailActivity activity;

  DisabledViewClickListener(VideoDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDashang(View v) {
    v.setEnabled(false);
    this.activity.onFavoriteClick(v);
  }
}
