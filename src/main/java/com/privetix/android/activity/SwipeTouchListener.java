/*
 * Cancels a pending reply when the user taps, rather than drags, outside a checked comment row.
 * The press position is stored on the activity and compared on release. Every path returns false,
 * so the touch still reaches normal handling.
 */
package com.privetix.android.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;

import com.privetix.android.adapter2.VideoDetailListViewAdapter3;

class SwipeTouchListener implements View.OnTouchListener {
  final VideoDetailActivity activity;

  SwipeTouchListener(VideoDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      this.activity.touchDownX = event.getX();
      this.activity.touchDownY = event.getY();
      break;
    case MotionEvent.ACTION_UP:
      // A tap means movement under 10 pixels on both axes. Down at (100, 200) and up at (106, 195)
      // gives dx 6 and dy -5, which counts; up at (100, 230) gives dy 30, which does not.
      float dx = event.getX() - this.activity.touchDownX;
      float dy = event.getY() - this.activity.touchDownY;
      VideoDetailListViewAdapter3 adapter = (VideoDetailListViewAdapter3) this.activity.commentListView.getAdapter();
      // a tap outside the checked comment cancels the reply
      if ((!(v instanceof CheckedTextView)) && (adapter.hasCheckedComment()) && (Math.abs(dx) < 10.0F) && (Math.abs(dy) < 10.0F))
        VideoDetailActivity.access$3300(this.activity, adapter);
    default:
      return false;
    }
    return false;
  }
}
