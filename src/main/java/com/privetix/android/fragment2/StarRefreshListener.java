package com.privetix.android.fragment2;

import com.selretro.library.views.StaggeredGridView;

/**
 * onPullDownToRefresh refreshes from the start in state 1; onPullUpToRefresh loads the next page in state 0. state is set before
 * loading so the callbacks see it.
 */
class StarRefreshListener implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {

	final StarFragment2 owner;

	StarRefreshListener(StarFragment2 starFragment2) {
		owner = starFragment2;
	}

	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<StaggeredGridView> refreshView) {
		owner.state = 1;
		owner.loader.onStart();
		owner.showLoading(true);
		if (owner.adapter != null)
			owner.adapter.notifyDataSetChanged();
	}

	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<StaggeredGridView> refreshView) {
		owner.state = 0;
		owner.loader.onStop();
	}
}
