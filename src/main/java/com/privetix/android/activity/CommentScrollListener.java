/*
 * Drives paging and the back-to-top button for the activity's list. onScroll records whether the
 * last item is visible. When scrolling stops there with loadState 4, currentTab 3 with loaded
 * comments fetches the next page through commentLoader. Otherwise a no-more-data toast shows if
 * itemList has entries.
 */
package com.privetix.android.activity;

import android.widget.AbsListView;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailListViewAdapter3;

class CommentScrollListener implements AbsListView.OnScrollListener {
    private boolean atListEnd;
    final VideoDetailActivity activity;

    CommentScrollListener(VideoDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int listType = ((VideoDetailListViewAdapter3) activity.listView.getAdapter()).currentTab;
        if (this.atListEnd && activity.loadState == 4 && scrollState == 0) {
            if (listType == 3 && activity.commentList.size() > 0) {
                // loadState leaves 4 before the load starts, so another stop at the list end does
                // not start a second load while it stays away from 4.
                activity.loadState = 0;
                activity.commentLoader.load(false);
            } else if (activity.itemList.size() > 0) {
                Toast.makeText(activity, activity.getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
            }
        }
        // Scroll state 0 is SCROLL_STATE_IDLE, and visibility 0 and 8 are VISIBLE and GONE, so the
        // button is hidden during any scroll.
        if (scrollState == 0) {
            if (view.getFirstVisiblePosition() >= 2) {
                activity.backTopButton.setVisibility(0);
            } else {
                activity.backTopButton.setVisibility(8);
            }
        } else {
            activity.backTopButton.setVisibility(8);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            this.atListEnd = true;
        } else {
            this.atListEnd = false;
        }
    }
}
