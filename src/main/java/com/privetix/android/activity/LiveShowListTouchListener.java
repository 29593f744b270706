/*
 * Turns a short tap on LiveShowActivity2's comment list into activity.onContentTapped while a
 * reply is checked in the adapter. The press position is stored on ACTION_DOWN. On ACTION_UP,
 * movement under 10 pixels on both axes counts as a tap. Down at (100, 200) and up at (106, 195)
 * qualifies; up at (100, 215) does not.
 */
package com.privetix.android.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;

import com.privetix.android.adapter2.LiveShowReplyAdapter;

class LiveShowListTouchListener implements View.OnTouchListener {
    final LiveShowActivity2 activity;

    LiveShowListTouchListener(LiveShowActivity2 activity) {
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
            LiveShowReplyAdapter replyAdapter = (LiveShowReplyAdapter) activity.commentListView.getAdapter();
            // Touches on a CheckedTextView never count as taps here.
            if (!(v instanceof CheckedTextView) && replyAdapter.isReplyChecked()
                    && Math.abs(quickSpeedX) < 10 && Math.abs(quickSpeedY) < 10) {
                activity.onContentTapped();
            }
            break;
        default:
            break;
        }
        // Returning false leaves the event to the list for normal scrolling and clicks.
        return false;
    }

}
