/*
 * Stops the parent view from intercepting this view's gestures. It returns true, so the listener
 * consumes every touch event and the view's own onTouchEvent never runs.
 */
package com.privetix.android.activity;

import android.view.MotionEvent;
import android.view.View;

class TouchInterceptListener implements View.OnTouchListener {

    final FullScreenVideoPlayActivity activity;

    TouchInterceptListener(FullScreenVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }
}
