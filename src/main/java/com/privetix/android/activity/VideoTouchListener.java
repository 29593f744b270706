/*
 * Applies the same tap-to-cancel rule as SwipeTouchListener on the second video detail screen. A
 * release within 10 pixels of the press on both axes, outside a CheckedTextView and while the
 * adapter has a checked comment, calls cancelReply.
 */
package com.privetix.android.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;

import com.privetix.android.adapter2.VideoDetailAdapter;

class VideoTouchListener implements View.OnTouchListener {
  final VideoDetailActivity2 activity;

  VideoTouchListener(VideoDetailActivity2 activity) {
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
      // Down at (50, 50) and up at (58, 41) gives dx 8 and dy -9, both under 10, so it counts as a
      // tap. Returning false leaves scrolling and clicks to the list.
      float dx = event.getX() - this.activity.touchDownX;
      float dy = event.getY() - this.activity.touchDownY;
      VideoDetailAdapter adapter = (VideoDetailAdapter)this.activity.listView.getAdapter();
      // a tap outside the checked comment cancels the reply
      if ((!(v instanceof CheckedTextView)) && (adapter.hasCheckedComment()) && (Math.abs(dx) < 10.0F) && (Math.abs(dy) < 10.0F))
        this.activity.cancelReply();
    default:
      return false;
    }
    return false;
  }
}
