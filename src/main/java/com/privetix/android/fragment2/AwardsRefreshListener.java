package com.privetix.android.fragment2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selretro.library.views.StaggeredGridView;

/**
 * onPullDownToRefresh refreshes (state 1) and onPullUpToRefresh loads more (state 0). loadState is set before the request so that
 * the response is handled in that mode.
 */
class AwardsRefreshListener implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {
	
	final LiveShowFragment fragment;

	AwardsRefreshListener(LiveShowFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		fragment.loadMode = 1;
		fragment.httpHelper.onStart();
		fragment.showLoading(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		fragment.loadMode = 0;
		fragment.httpHelper.onStop();
	}

}
