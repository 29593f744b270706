/*
 * Tracks whether LiveShowActivity's comment list is scrolled to its end, and starts loading the
 * next page when scrolling stops there. It also shows the scroll-to-top button only while the list
 * is at rest with its first visible position at 2 or more.
 */
package com.privetix.android.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class LiveShowScrollListener implements OnScrollListener {
    final LiveShowActivity activity;
    /**
     * Updated on every onScroll call and read when scrolling stops.
     */
    private boolean atBottom;
    
    LiveShowScrollListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // First 10 plus 5 visible equal to 15 total marks the end. An empty list (0 + 0 == 0) also
        // counts.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当不滚动时，并且滚动到了最底部
        if (atBottom && activity.loadState == 4 && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (activity.commentList.size() > 0) {
                // Moving to state 0 before the request keeps further idle events from starting
                // another load until a callback sets 4 again.
                activity.loadState = 0;
                activity.commentLoader.load(false);
            }
        }
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (view.getFirstVisiblePosition() >= 2) {
                activity.scrollTopButton.setVisibility(View.VISIBLE);
            } else {
                activity.scrollTopButton.setVisibility(View.GONE);
            }
        } else {
            activity.scrollTopButton.setVisibility(View.GONE);
        }
    }

}
