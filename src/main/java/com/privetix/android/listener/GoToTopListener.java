/*
 * Shows or hides a go-to-top button for a StaggeredGridView based on touch events. onTouch hides
 * the button while a touch is under way and re-evaluates it on release or cancel, and the gesture
 * helpers re-evaluate it on fling and show-press. A click on the button jumps the grid to the top
 * and hides the button.
 */
package com.privetix.android.listener;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.selretro.library.views.StaggeredGridView;

public class GoToTopListener implements View.OnTouchListener {
	public interface ScrollCallback {
		public void onScroll();
	}

	final String tag = "GoToTopListner";
	StaggeredGridView gridView = null;
	GestureDetector gestureDetector = null;
	View topButton = null;
	int scrollThreshold = 15;
	ScrollCallback scrollCallback = null;

	public GoToTopListener(Context context, View btnView,
			StaggeredGridView gridView) {
		this.gridView = gridView;
		this.topButton = btnView;
		topButton.bringToFront();

		gestureDetector = new GestureDetector(context,
				new GoToTopGestureListener(this));
		topButton.setOnClickListener(new GoToTopClickListener(this));
	}

	public void setScrollThreshold(int scrollThreshold) {
		this.scrollThreshold = scrollThreshold;
	}

	void updateVisibility() {
		// The callback runs before the position check on every re-evaluation.
		if (scrollCallback != null) {
			scrollCallback.onScroll();
		}

		int firstPositionIndex = gridView.getFirstPosition();
		Log.e(tag, "firstPosition == " + firstPositionIndex);
		Log.i(tag,
				"mStaggeredGridView.getChildCount() == "
						+ gridView.getChildCount());
		// The comparison is strict: with the default 15, a first position of 16 shows the button
		// and 15 hides it.
		if (firstPositionIndex > scrollThreshold) {
			topButton.setVisibility(View.VISIBLE);
		} else {
			topButton.setVisibility(View.GONE);
		}
	}

	void scrollToTop() {
		gridView.setSelectionToTop();
		topButton.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		topButton.setVisibility(View.INVISIBLE);

		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.e(tag, "ACTION_UP");
			updateVisibility();
		}

		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			Log.e(tag, "ACTION_CANCEL");
			updateVisibility();
		}
		// Every event still goes to the detector, and its result becomes onTouch's return value.
		return gestureDetector.onTouchEvent(event);
	}

	public void setScrollCallback(ScrollCallback scrollCallback) {
		this.scrollCallback = scrollCallback;
	}
}
