// Stands in for the StaggeredGridView library (com.selretro.library.views), which no repository serves.
package com.selretro.library.views;

import java.util.ArrayList;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.selretro.library.R;

/**
 * Lays the adapter's items out in columnCount columns, each item into the currently shortest
 * column. An item whose LayoutParams.span covers several columns starts below all of them. Only
 * the visible items have child views; the others are recycled by view type.
 */
public class StaggeredGridView extends ViewGroup {

	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetLayout();
		}

		@Override
		public void onInvalidated() {
			resetLayout();
		}
	};

	private int columnCount = 2;
	private int itemMargin;
	private Drawable selector;
	private boolean drawSelectorOnTop;
	private final Rect selectorRect = new Rect();

	/** Placed items: top, bottom and first column per adapter position, in content coordinates. */
	private final ArrayList<int[]> records = new ArrayList<int[]>();
	private int[] columnBottoms = new int[columnCount];
	/** How far the content is scrolled down. */
	private int offset;
	private final SparseArray<View> activeViews = new SparseArray<View>();
	private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();

	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int maxFlingVelocity;
	private float lastY;
	private boolean dragging;

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
			columnCount = a.getInteger(R.styleable.StaggeredGridView_numColumns, columnCount);
			itemMargin = a.getDimensionPixelSize(R.styleable.StaggeredGridView_itemMargin, 0);
			drawSelectorOnTop = a.getBoolean(R.styleable.StaggeredGridView_drawSelectorOnTop, false);
			a.recycle();
		}
		columnBottoms = new int[columnCount];
		scroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		scrapViews.clear();
		offset = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		resetLayout();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
		resetLayout();
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setItemMargin(int itemMargin) {
		this.itemMargin = itemMargin;
		resetLayout();
	}

	public void setSelector(Drawable selector) {
		this.selector = selector;
		invalidate();
	}

	/** The adapter position of the first item that has a view on screen. */
	public int getFirstPosition() {
		int first = -1;
		for (int i = 0; i < activeViews.size(); i++) {
			if (first < 0 || activeViews.keyAt(i) < first) {
				first = activeViews.keyAt(i);
			}
		}
		return first < 0 ? 0 : first;
	}

	public void setSelectionToTop() {
		scroller.forceFinished(true);
		offset = 0;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState ss = new SavedState(super.onSaveInstanceState());
		ss.offset = offset;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		offset = ss.offset;
		requestLayout();
	}

	private void resetLayout() {
		clearLayout();
		requestLayout();
		invalidate();
	}

	private void clearLayout() {
		records.clear();
		columnBottoms = new int[columnCount];
		for (int i = 0; i < activeViews.size(); i++) {
			scrap(activeViews.valueAt(i));
		}
		activeViews.clear();
		removeAllViewsInLayout();
	}

	private int columnWidth() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight() - itemMargin * (columnCount - 1);
		return width / columnCount;
	}

	private int span(View child) {
		int span = ((LayoutParams) child.getLayoutParams()).span;
		return Math.max(1, Math.min(span, columnCount));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			clearLayout();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		populate();
	}

	/** Places items down to the bottom of the visible area and gives each visible item a view. */
	private void populate() {
		if (adapter == null || getWidth() == 0) {
			return;
		}
		int count = adapter.getCount();
		int visibleHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		while (records.size() < count && shortestBottom() < offset + visibleHeight) {
			placeNext();
		}
		if (records.size() == count && count > 0) {
			offset = Math.max(0, Math.min(offset, maxOffset()));
		}

		for (int i = activeViews.size() - 1; i >= 0; i--) {
			int position = activeViews.keyAt(i);
			if (position >= records.size() || !isVisible(records.get(position), visibleHeight)) {
				View child = activeViews.valueAt(i);
				activeViews.removeAt(i);
				removeViewInLayout(child);
				scrap(child);
			}
		}
		int columnWidth = columnWidth();
		for (int position = 0; position < records.size(); position++) {
			int[] record = records.get(position);
			if (!isVisible(record, visibleHeight)) {
				continue;
			}
			View child = activeViews.get(position);
			if (child == null) {
				child = obtainView(position);
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				activeViews.put(position, child);
				measureChild(child, columnWidth);
			}
			int left = getPaddingLeft() + record[2] * (columnWidth + itemMargin);
			int top = getPaddingTop() + record[0] - offset;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		invalidate();
	}

	private boolean isVisible(int[] record, int visibleHeight) {
		return (record[1] > offset || record[0] == offset) && record[0] < offset + visibleHeight;
	}

	/** Measures the next item and puts it below the columns that are shortest so far. */
	private void placeNext() {
		int position = records.size();
		View child = obtainView(position);
		int columnWidth = columnWidth();
		measureChild(child, columnWidth);
		int span = span(child);

		int column = 0;
		int top = Integer.MAX_VALUE;
		for (int c = 0; c + span <= columnCount; c++) {
			int spanTop = 0;
			for (int k = c; k < c + span; k++) {
				spanTop = Math.max(spanTop, columnBottoms[k]);
			}
			if (spanTop < top) {
				top = spanTop;
				column = c;
			}
		}
		if (top > 0) {
			top += itemMargin;
		}
		int bottom = top + child.getMeasuredHeight();
		for (int k = column; k < column + span; k++) {
			columnBottoms[k] = bottom;
		}
		records.add(new int[] { top, bottom, column });
		scrap(child);
	}

	private int shortestBottom() {
		int shortest = Integer.MAX_VALUE;
		for (int bottom : columnBottoms) {
			shortest = Math.min(shortest, bottom);
		}
		return records.isEmpty() ? 0 : shortest;
	}

	private int maxOffset() {
		int contentHeight = 0;
		for (int bottom : columnBottoms) {
			contentHeight = Math.max(contentHeight, bottom);
		}
		return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	private View obtainView(int position) {
		int type = adapter.getItemViewType(position);
		ArrayList<View> scrap = scrapViews.get(type);
		View convertView = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
		View child = adapter.getView(position, convertView, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		LayoutParams params;
		if (lp == null) {
			params = generateDefaultLayoutParams();
		} else if (lp instanceof LayoutParams) {
			params = (LayoutParams) lp;
		} else {
			params = new LayoutParams(lp);
		}
		params.viewType = type;
		child.setLayoutParams(params);
		return child;
	}

	private void scrap(View child) {
		int type = ((LayoutParams) child.getLayoutParams()).viewType;
		ArrayList<View> scrap = scrapViews.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			scrapViews.put(type, scrap);
		}
		scrap.add(child);
	}

	private void measureChild(View child, int columnWidth) {
		int span = span(child);
		int width = columnWidth * span + itemMargin * (span - 1);
		int height = child.getLayoutParams().height;
		int heightSpec = height >= 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	/** Moves the content by dy pixels and returns whether it moved. */
	private boolean scrollContentBy(int dy) {
		int before = offset;
		offset = Math.max(0, offset + dy);
		populate();
		return offset != before;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		if (direction < 0) {
			return offset > 0;
		}
		return adapter != null && (records.size() < adapter.getCount() || offset < maxOffset());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			obtainVelocityTracker().addMovement(ev);
			pressAt((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			obtainVelocityTracker().addMovement(ev);
			if (Math.abs(ev.getY() - lastY) > touchSlop) {
				dragging = true;
				lastY = ev.getY();
				clearPressed();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			clearPressed();
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		obtainVelocityTracker().addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			scroller.forceFinished(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			if (!dragging && Math.abs(y - lastY) > touchSlop) {
				dragging = true;
				clearPressed();
			}
			if (dragging) {
				scrollContentBy((int) (lastY - y));
				lastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			if (dragging && Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				scroller.fling(0, offset, 0, -velocity, 0, 0, 0, Integer.MAX_VALUE / 2);
				postInvalidate();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			clearPressed();
			velocityTracker.recycle();
			velocityTracker = null;
			return true;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollContentBy(scroller.getCurrY() - offset) || scroller.getCurrY() == offset) {
				postInvalidate();
			} else {
				scroller.forceFinished(true);
			}
		}
	}

	private VelocityTracker obtainVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		return velocityTracker;
	}

	private void pressAt(int x, int y) {
		selectorRect.setEmpty();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				selectorRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			}
		}
		invalidate();
	}

	private void clearPressed() {
		selectorRect.setEmpty();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (!drawSelectorOnTop) {
			drawSelector(canvas);
		}
		super.dispatchDraw(canvas);
		if (drawSelectorOnTop) {
			drawSelector(canvas);
		}
	}

	private void drawSelector(Canvas canvas) {
		if (selector != null && !selectorRect.isEmpty()) {
			selector.setBounds(selectorRect);
			selector.setState(new int[] { android.R.attr.state_pressed });
			selector.draw(canvas);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		return new LayoutParams(lp);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
		return lp instanceof LayoutParams;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** How many columns the item covers; the column count or more makes it full width. */
		public int span = 1;

		int viewType;

		public LayoutParams(int height) {
			super(MATCH_PARENT, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	static class SavedState extends BaseSavedState {
		int offset;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			offset = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(offset);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
