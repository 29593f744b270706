package com.privetix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题可以固定在顶部的ListView：滚过某个分组标题后，把它画在列表顶部，下一个分组标题到达时把它顶上去。
 * 哪些条目是分组标题由适配器的isItemViewTypePinned决定。
 */
public class PinnedSectionListView extends ListView {

	/**
	 * 带分组标题的适配器
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private OnScrollListener delegateOnScrollListener;

	private View pinnedView;

	private int pinnedPosition = -1;

	private int translateY = 0;

	private final OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (delegateOnScrollListener != null) {
				delegateOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (delegateOnScrollListener != null) {
				delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updatePinnedView(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
		super.setOnScrollListener(onScrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(onScrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(onScrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		delegateOnScrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof PinnedSectionListAdapter) || visibleItemCount == 0
				|| firstVisibleItem >= adapter.getCount()) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		PinnedSectionListAdapter sectionAdapter = (PinnedSectionListAdapter) adapter;

		// 第一个可见条目或它上面最近的分组标题
		int sectionPosition = -1;
		for (int i = firstVisibleItem; i >= 0; i--) {
			if (sectionAdapter.isItemViewTypePinned(sectionAdapter.getItemViewType(i))) {
				sectionPosition = i;
				break;
			}
		}
		// 分组标题本身完整显示在顶部时不需要固定
		if (sectionPosition == -1
				|| (sectionPosition == firstVisibleItem && getChildAt(0).getTop() >= getPaddingTop())) {
			if (pinnedView != null) {
				pinnedView = null;
				pinnedPosition = -1;
				invalidate();
			}
			return;
		}

		if (sectionPosition != pinnedPosition || pinnedView == null) {
			pinnedView = sectionAdapter.getView(sectionPosition, null, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			int heightSpec;
			ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
			if (lp != null && lp.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = sectionPosition;
		}

		// 下一个分组标题到达时把固定的标题顶上去
		translateY = 0;
		int last = Math.min(firstVisibleItem + visibleItemCount, adapter.getCount());
		for (int i = firstVisibleItem + 1; i < last; i++) {
			if (sectionAdapter.isItemViewTypePinned(sectionAdapter.getItemViewType(i))) {
				View next = getChildAt(i - firstVisibleItem);
				int top = next.getTop() - getPaddingTop();
				if (top < pinnedView.getHeight()) {
					translateY = top - pinnedView.getHeight();
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + translateY);
			drawChild(canvas, pinnedView, getDrawingTime());
			canvas.restore();
		}
	}
}
