package com.solreza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView placed inside a ParentViewPager.
 */
public class RTPullListView extends ListView {

	/**
	 * Static, written by ParentViewPager: true while the pager is handling the current gesture,
	 * false once the finger moves down.
	 */
	public static boolean isParentViewPager = false;

	public RTPullListView(Context context) {
		super(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
