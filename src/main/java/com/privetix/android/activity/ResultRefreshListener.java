package com.privetix.android.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selretro.library.views.StaggeredGridView;

/**
 * Only pulling up does anything: it asks for the next page of results.
 */
class ResultRefreshListener implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {

	final SearchResultActivity activity;

	ResultRefreshListener(SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		// 0: loading more
		activity.mode = 0;
		activity.request.onStop();
	}
}
