package com.privetix.android.fragment2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selretro.library.views.StaggeredGridView;

/**
 * onPullDownToRefresh refreshes (state 1) and onPullUpToRefresh loads more (state 0). loadState is set before the request so that
 * the response is handled in that mode.
 */
class StarListRefreshListener implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {
	
	final StarListFragment fragment;

	StarListRefreshListener(StarListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		fragment.loadState = 1;
		fragment.api.onStart();
		fragment.showLoadingState(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		fragment.loadState = 0;
		fragment.api.onStop();
	}

}
