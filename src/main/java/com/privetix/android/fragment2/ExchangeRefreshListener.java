/*
 * Pull-to-refresh callbacks for the exchange grid. They set loadState and page before calling
 * loadData: a pull-down reloads page 1 as a refresh (state 1), and a pull-up requests the next
 * page as a load-more (state 0).
 */
package com.privetix.android.fragment2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selretro.library.views.StaggeredGridView;

class ExchangeRefreshListener implements
		PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {

	final ExchangeHistoryFragment2 fragment;

	ExchangeRefreshListener(ExchangeHistoryFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		fragment.loadState = 1;
		fragment.page = 1;
		fragment.loadData();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		fragment.loadState = 0;
		fragment.page++;
		fragment.loadData();
	}

}
