/*
 * A ViewPager that decides for itself whether to take a drag or leave it to its children and
 * ancestors. Each intercepted event goes to a GestureDetector whose YScrollDetector accepts only
 * horizontal scrolls, and that result becomes the intercept decision. The result also controls
 * whether ancestors may intercept. Both classes share static flags: this pager writes
 * RTPullListView.isParentViewPager and reads ChildViewPager.isChildMyself. A release at exactly
 * the press point counts as a tap and is reported to an OnSingleTouchListener.
 */
package com.solreza.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ParentViewPager extends ViewPager {

	/**
	 * Per-instance gesture flags; each pager keeps its own gesture state.
	 */
	private boolean isParentMyself = false;
	private boolean isMoveFirst = false;
	private Context mContext;

	OnSingleTouchListener onSingleTouchListener;
	public GestureDetector mGestureDetector;
	private int mTouchSlop;

	/**
	 * Press point and latest point. On ACTION_UP they are compared for exact equality to tell a
	 * tap from a drag.
	 */
	PointF downP = new PointF();
	PointF curP = new PointF();

	View.OnTouchListener mGestureListener;

	public ParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();

	}

	public ParentViewPager(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	private void init() {
		// The return value of onScroll in YScrollDetector is what onInterceptTouchEvent and the
		// first move in onTouchEvent use to claim the gesture.
		mGestureDetector = new GestureDetector(mContext, new YScrollDetector());
		setFadingEdgeLength(0);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * Returns true from onScroll only for a mostly horizontal scroll that this pager should
	 * handle.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// This static flag is set on every scroll and cleared only by a vertical scroll whose
			// distanceY is below zero. distanceY is the previous Y minus the current Y, so a
			// negative value means the finger is moving down.
			RTPullListView.isParentViewPager = true;
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				Log.e("ParentViewPager", "\ufffd\ufffd\ufffd\ufffd....");
				if (distanceY < 0) {
					RTPullListView.isParentViewPager = false;
				}
				return false;

			} else {
				Log.e("ParentViewPager", "\ufffd\ufffd\ufffd\ufffd....");
				// A child pager that has claimed the gesture keeps it, so this pager declines.
				if (ChildViewPager.isChildMyself)
					return false;
				
				// On the first page there is nothing to the left. For example, a finger going from
				// x 100 to 112 gives distanceX -12, and the drag is not taken.
				if (getCurrentItem() == 0 && distanceX <= 0) {
					Log.e("getCurrentItem()", "getCurrentItem()==" + getCurrentItem());
					Log.e("distanceX", "distanceX==" + distanceX);
					return false;
				}
			}
			
			
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return super.onSingleTapUp(e);
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// The ViewPager's own result is ignored, but the call still keeps its internal drag
		// tracking fed. The detector alone makes the decision.
		super.onInterceptTouchEvent(ev);
		Log.e("ParentViewPager", "Intercept");

		isParentMyself = mGestureDetector.onTouchEvent(ev);

		if (isParentMyself) {
			// Once claimed, ancestors are asked not to intercept the rest of this gesture.
			getParent().requestDisallowInterceptTouchEvent(isParentMyself);
		}
		return isParentMyself;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		curP.x = ev.getX();
		curP.y = ev.getY();
		RTPullListView.isParentViewPager = true;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Record the down point to detect a tap on release
			downP.x = ev.getX();
			downP.y = ev.getY();
			// On press, the claim left over from the previous gesture is passed on to the parent.
			getParent().requestDisallowInterceptTouchEvent(isParentMyself);

		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {

			Log.e("ParentViewPager ACTION_MOVE", isParentMyself + "");
			// Only the first move after a drag is passed to the detector. The flag is reset when
			// the gesture ends or is cancelled.
			if(!isMoveFirst){
				isParentMyself = mGestureDetector.onTouchEvent(ev);
				isMoveFirst = true;
			}
				

			getParent().requestDisallowInterceptTouchEvent(isParentMyself);
		}

		if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			isMoveFirst = false;
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// The coordinates must match exactly, so any movement at all makes this a drag.
			// Returning true keeps this release away from the ViewPager's paging logic.
			if (((downP.x == curP.x) && (downP.y == curP.y))) {
				isMoveFirst = false;
				onSingleTouch();
				return true;
			}else {
				isMoveFirst = false;
			}
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	public void onSingleTouch() {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch();
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}
}
