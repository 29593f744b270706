/*
 * Detects a short tap on LiveShowActivity's comment list while the adapter has a reply checked,
 * and passes that adapter to activity.onContentTapped. ACTION_DOWN records the touch point.
 * ACTION_UP treats less than 10 pixels of travel on each axis as a tap, so (50, 80) to (55, 88)
 * qualifies and (50, 80) to (50, 95) does not.
 */
package com.privetix.android.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;

import com.privetix.android.adapter2.CommentListView;

class LiveShowTouchListener implements View.OnTouchListener {
    final LiveShowActivity activity;

    LiveShowTouchListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            activity.touchDownX = event.getX();
            activity.touchDownY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            float quickSpeedX = event.getX() - activity.touchDownX;
            float quickSpeedY = event.getY() - activity.touchDownY;
            // The cast requires the list's adapter to be a CommentListView.
            CommentListView commentListView = (CommentListView) activity.commentListView.getAdapter();
            if (!(v instanceof CheckedTextView) && commentListView.isReplyChecked()
                    && Math.abs(quickSpeedX) < 10 && Math.abs(quickSpeedY) < 10) {
                activity.onContentTapped(commentListView);
            }
            break;
        default:
            break;
        }
        // Returning false lets the list still scroll and dispatch clicks for every touch.
        return false;
    }

}
