/*
 * Feeds fling and show-press gestures from the owner's GestureDetector into
 * GoToTopListener.updateVisibility.
 */
package com.privetix.android.listener;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GoToTopGestureListener extends GestureDetector.SimpleOnGestureListener {
	final GoToTopListener owner;

	GoToTopGestureListener(GoToTopListener owner) {
		this.owner = owner;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.e(owner.tag, "onFling");
		owner.updateVisibility();
		// Returns the base result, which is false for SimpleOnGestureListener, so the fling is not
		// reported as handled.
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		owner.updateVisibility();
		super.onShowPress(e);
	}
}
