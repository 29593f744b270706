/*
 * Sends the adapter's share callback to the activity's selectTabThree, so a share tap runs that
 * method and nothing else.
 */
package com.privetix.android.activity;

import com.privetix.android.adapter2.VideoDetailListViewAdapter3;

class RetryClickListener implements VideoDetailListViewAdapter3.OnShareListener {
  final VideoDetailActivity activity;

  RetryClickListener(VideoDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onShare() {
    this.activity.selectTabThree();
  }
}
