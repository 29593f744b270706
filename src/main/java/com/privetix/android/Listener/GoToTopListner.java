package com.privetix.android.Listener;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.selretro.library.views.StaggeredGridView;

public class GoToTopListner implements View.OnTouchListener {
	final String TAG = "GoToTopListner";
	StaggeredGridView mStaggeredGridView = null;
	GestureDetector mGestureDetector = null;
	View iconScrollToTop = null;

	/**
	 * The icon shows only when the first visible position exceeds this value; with 15 it first
	 * appears at position 16.
	 */
	int count = 15;// 总共显示15页之前，所显示的图标均被隐藏

	public void setJudgeCount(int count) {
		this.count = count;
	}

	/**
	 * 设置回到首顶按钮的显示或者隐藏
	 */
	void setIbtnScrollToTop() {
		
        // Fires on every visibility check (fling, show press, up, cancel), not just when the list
        // end is reached.
        if(mScrollToEndListener != null){
        	mScrollToEndListener. onScrollToEnd();
        }
        
		int firstPosition = mStaggeredGridView.getFirstPosition();
		Log.e(TAG, "firstPosition == " + firstPosition);
		Log.i(TAG, "mStaggeredGridView.getChildCount() == "
				+ mStaggeredGridView.getChildCount());
		if (firstPosition > count) {
			// 向上滚动的过程中，图标为显示状态
			iconScrollToTop.setVisibility(View.VISIBLE);
		} else {
			// 手指结束滑动的时候，若图标并不是显示状态，也让它消失，因为可能手指按在屏幕上时它显示了，但是
			// 最后列表滑到了最顶且手指又一个按在屏幕上，执行onUp则会出现问题,添加这个if后，另外在
			// onTouch方法里，首先执行一次隐藏也解决了这个问题
			iconScrollToTop.setVisibility(View.GONE);
		}
	}

	void scrollToTop() {
		// 将最新元祖表滚到最前面
		mStaggeredGridView.setSelectionToTop();
		// The icon is hidden right away; the next visibility check decides whether it reappears.
		iconScrollToTop.setVisibility(View.GONE);
	}

	public GoToTopListner(Context context, View icon,
			StaggeredGridView staggeredGridView) {
		mStaggeredGridView = staggeredGridView;
		iconScrollToTop = icon;
		// Keeps the icon drawn above the grid so it stays tappable over the list.
		iconScrollToTop.bringToFront();
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						Log.e(TAG, "onFling");
						setIbtnScrollToTop();
						return super.onFling(e1, e2, velocityX, velocityY);
					}

					@Override
					public void onShowPress(MotionEvent e) {
						setIbtnScrollToTop();
						super.onShowPress(e);
					}
				});

		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToTop();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch hides the icon first; only up and cancel run the check that may show it
		// again.
		iconScrollToTop.setVisibility(View.INVISIBLE);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.e(TAG, "ACTION_UP");
			setIbtnScrollToTop();
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			Log.e(TAG, "ACTION_CANCEL");
			setIbtnScrollToTop();
		}
		// The detector's result is returned, so it decides whether the grid also receives this
		// event.
		boolean tmp = mGestureDetector.onTouchEvent(event);
		return tmp;
	}

	ScrollToEndListener mScrollToEndListener = null;

	/**
	 * Only one listener is held; a later call replaces the earlier one.
	 */
	public void addOnScrollToEndListener(ScrollToEndListener scrollToEndListener) {
		this.mScrollToEndListener = scrollToEndListener;
	}
	
	/**
	 * 滑动到列表最底部
	 */
	public interface ScrollToEndListener {
		public void onScrollToEnd();
	}
}
