package com.privetix.android.fragment2;

import com.selretro.library.views.StaggeredGridView;

/**
 * Pull-to-refresh callbacks. onPullDownToRefresh starts a full refresh in state 1, and onPullUpToRefresh requests the next page in
 * state 0.
 */
class InfoRefreshListener implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {

	final InfoFragment fragment;
	
	InfoRefreshListener(InfoFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onPullDownToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase<StaggeredGridView> refreshView) {

		// The state is set before the request so the response handler merges the result in the
		// right way.
		fragment.state = 1;
		fragment.loader.onStart();
		fragment.updateVisibility(true);
	}

	@Override
	public void onPullUpToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase<StaggeredGridView> refreshView) {
		fragment.state = 0;
		fragment.loader.onStop();
	}
}
