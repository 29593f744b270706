/*
 * Pull-to-refresh callbacks for GanhuoFragment2. A pull-down marks a refresh (1), starts
 * dataFetcher and calls setLoadingVisible. A pull-up marks a load-more (0) and calls
 * dataFetcher.onStop.
 */
package com.privetix.android.fragment2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selretro.library.views.StaggeredGridView;

class GanhuoRefreshListener implements
		PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {

	final GanhuoFragment2 fragment;

	GanhuoRefreshListener(GanhuoFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		fragment.loadState = 1;
		fragment.dataFetcher.onStart();
		fragment.setLoadingVisible(true);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		fragment.loadState = 0;
		fragment.dataFetcher.onStop();
	}

}
