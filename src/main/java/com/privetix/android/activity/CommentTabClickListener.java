/*
 * Opens the comment section. It shows the comment input layout, sets a one-pixel list divider,
 * starts the comment load through selectTabThree at most once per idle period, and always
 * refreshes the adapter.
 */
package com.privetix.android.activity;

import com.privetix.android.adapter2.VideoDetailListViewAdapter3;
import com.privetix.android.util.Logger;

class CommentTabClickListener implements VideoDetailListViewAdapter3.OnFlowerListener {
  final VideoDetailActivity activity;
  final VideoDetailListViewAdapter3 adapter;

  CommentTabClickListener(VideoDetailActivity activity, VideoDetailListViewAdapter3 adapter) {
    this.activity = activity;
    this.adapter = adapter;
  }

  @Override
  public void onFlower() {
    Logger.debug("VideoDetailActivity", "tab3CLick");
    this.activity.commentLayout.setVisibility(0);
    this.activity.commentListView.setDividerHeight(1);

    // load the comments the first time the tab is opened while idle
    if ((this.activity.commentList.size() == 0) && (this.activity.tabIndex == 4)) {
      // Setting 3 before the call makes CommentListHandler treat an empty result as the
      // empty-adapter case. Any later tap made while tabIndex is not 4 skips the load.
      this.activity.tabIndex = 3;
      this.activity.selectTabThree();
    }
    this.adapter.notifyDataSetChanged();
  }
}
