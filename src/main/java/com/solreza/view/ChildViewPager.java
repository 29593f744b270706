package com.solreza.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager nested in a ParentViewPager. While a finger is on it, it owns the horizontal drag:
 * the static flag tells ParentViewPager not to claim the gesture.
 */
public class ChildViewPager extends ViewPager {

	/**
	 * Static, read by ParentViewPager; true from the down event until the finger lifts.
	 */
	public static boolean isChildMyself = false;

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			isChildMyself = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isChildMyself = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
