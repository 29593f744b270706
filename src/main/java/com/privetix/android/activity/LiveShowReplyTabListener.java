/*
 * Reacts to the comments tab being selected in LiveShowActivity2. It shows the comment panel, sets
 * a one-pixel list divider and refreshes the adapter.
 */
package com.privetix.android.activity;

import android.view.View;

import com.privetix.android.adapter2.LiveShowReplyAdapter;
import com.privetix.android.util.Logger;

class LiveShowReplyTabListener implements
        LiveShowReplyAdapter.TabSelectListener {
    final LiveShowActivity2 activity;
    final LiveShowReplyAdapter adapter;

    LiveShowReplyTabListener(LiveShowActivity2 activity,
            LiveShowReplyAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onTabSelected() {
      Logger.log("VideoDetailActivity2", "tab3CLick");
      activity.commentPanel.setVisibility(View.VISIBLE);
      activity.commentListView.setDividerHeight(1);
      // Loads only when no comments are held and loadState is 4, the value left after each
      // completed request. State 3 then selects the no-comments and error-view branches in the
      // result callbacks.
      if (activity.commentList.size() == 0
              && activity.loadState == 4) {
          activity.loadState = 3;
          activity.loadComments();
      }
      adapter.notifyDataSetChanged();
    }
}
