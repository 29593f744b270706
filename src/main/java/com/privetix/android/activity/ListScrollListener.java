/*
 * Watches the second video detail list to trigger more comment loading and to toggle the
 * back-to-top button. onScroll records whether the last row is on screen, and onScrollStateChanged
 * acts on that flag once scrolling stops.
 */
package com.privetix.android.activity;

import android.widget.AbsListView;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailAdapter;
import com.privetix.android.util.Logger;

class ListScrollListener implements AbsListView.OnScrollListener {
  private boolean scrolledToEnd;
  final VideoDetailActivity2 activity;

  ListScrollListener(VideoDetailActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // With 8 as the first visible row, 5 rows visible and 13 in total, 8 + 5 == 13, so the end is
    // reached. An empty list also counts, since 0 + 0 == 0.
    if (firstVisibleItem + visibleItemCount == totalItemCount)
      this.scrolledToEnd = true;
    else
      this.scrolledToEnd = false;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    Logger.debug("VideoDetailActivity2", "onScrollStateChanged");

    int type = ((VideoDetailAdapter)this.activity.listView.getAdapter()).listType;
    // Acts only when loadState is 4, which VideoListResponseHandler2 sets whenever a request ends.
    // Setting 0 below blocks another trigger until the state returns to 4.
    if ((this.scrolledToEnd) && (this.activity.loadState == 4)) {
      if (scrollState == 0) {
        if ((type == 3) && (this.activity.commentList.size() > 0)) {
          this.activity.loadState = 0;
          this.activity.commentRequest.setExpanded(false);
        } else if (this.activity.videoList.size() > 0)
          Toast.makeText(this.activity, this.activity.getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
      }
    }
    if (scrollState == 0) {
      // Scroll state 0 is idle. The button shows only when idle with the first visible row at
      // position 2 or later, and it hides during any scroll.
      if (view.getFirstVisiblePosition() >= 2)
        this.activity.backToTopButton.setVisibility(0);
      else
        this.activity.backToTopButton.setVisibility(8);
    }
    else this.activity.backToTopButton.setVisibility(8);
  }
}
