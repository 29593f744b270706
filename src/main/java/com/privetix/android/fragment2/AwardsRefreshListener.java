package com.privetix.android.fragment2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selretro.library.views.StaggeredGridView;

/**
 * a refreshes (state 1) and b loads more (state 0). loadState is set before the request so that
 * the response is handled in that mode.
 */
class AwardsRefreshListener implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {
	
	final GameTabFragment fragment;

	AwardsRefreshListener(GameTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(PullToRefreshBase<StaggeredGridView> refreshView) {
		fragment.loadState = 1;
		fragment.api.refresh();
		fragment.showLoadingState(true);
	}

	@Override
	public void b(PullToRefreshBase<StaggeredGridView> refreshView) {
		fragment.loadState = 0;
		fragment.api.loadMore();
	}

}
