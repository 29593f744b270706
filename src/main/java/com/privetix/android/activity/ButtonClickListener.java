/*
 * Routes the adapter's add-idol callback to the activity's onFollowClick handler and passes the
 * tapped view along unchanged.
 */
package com.privetix.android.activity;

import android.view.View;

import com.privetix.android.adapter2.VideoDetailListViewAdapter3;

class ButtonClickListener implements VideoDetailListViewAdapter3.OnAddIdolListener{
  final VideoDetailActivity activity;

  ButtonClickListener(VideoDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAddIdol(View v) {
    this.activity.onFollowClick(v);
  }
}
