package com.privetix.android.activity;

import com.privetix.android.adapter2.StaggeredGridAdapter;

/**
 * Keeps the grid's scroll position while a next page is appended (mode 0).
 */
class ResultItemLongClickListener implements StaggeredGridAdapter.DataChangeListener {

	final SearchResultActivity activity;

	ResultItemLongClickListener(SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBeforeChange() {
		if (activity.mode == 0) {
			activity.createExitPopup();
		}
	}

	@Override
	public void onAfterChange() {
		if (activity.mode == 0) {
			activity.initExitDialog2();
		}
	}
}
