// Stands in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no repository serves: menu and content side by side, no dragging.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the behind (menu) view and the above (content) view. While the menu shows, the content is
 * moved right so that behindOffset pixels of it stay visible, and a tap on that strip closes the
 * menu.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind);
		addView(above);
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Kept for the caller; the menu opens only through toggle/showMenu, never by a drag. */
	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** Kept for the caller; the menu opens at once, so there is no partial state to fade. */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		requestLayout();
		invalidate();
	}

	public void showContent() {
		menuShowing = false;
		behind.setVisibility(View.GONE);
		requestLayout();
		invalidate();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	private int menuWidth() {
		return getMeasuredWidth() - behindOffset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		behind.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int contentLeft = menuShowing ? menuWidth() : 0;
		behind.layout(0, 0, behind.getMeasuredWidth(), behind.getMeasuredHeight());
		above.layout(contentLeft, 0, contentLeft + above.getMeasuredWidth(), above.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing) {
			int left = above.getLeft();
			if (shadowDrawable != null) {
				shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
				shadowDrawable.draw(canvas);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && ev.getX() >= above.getLeft();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() >= above.getLeft()) {
			showContent();
		}
		return menuShowing;
	}
}
