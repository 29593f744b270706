package com.privetix.android.adapter2;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the focus banner pager. A mostly horizontal drag keeps the parent from taking the
 * gesture while there is more than one page; a release within 10px of the press, with no drag
 * seen, is a tap on the current focus and goes to adapter.onTabSwitched.
 */
class FocusTouchListener implements View.OnTouchListener {
	final StaggeredGridAdapter adapter;

	private float startX = 0.0f;

	private float startY = 0.0f;

	private boolean isMove = false;

	FocusTouchListener(StaggeredGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			isMove = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = event.getX() - startX;
			float moveY = event.getY() - startY;
			if (Math.abs(moveY / moveX) < 0.45f) {
				isMove = true;
				if (adapter.focusList.size() > 1)
					v.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isMove) {
				float stopX = event.getX() - startX;
				float stopY = event.getY() - startY;
				if (Math.abs(stopX) < 10 && Math.abs(stopY) < 10) {
					ViewPager pager = (ViewPager) v;
					adapter.onTabSwitched(adapter.focusList.get(pager.getCurrentItem()));
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
}
