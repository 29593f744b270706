/*
 * Maps the grid's two pull gestures to loads on the fragment's shared heroLoader. It sets loadMode
 * first so the request callback knows how to merge the result.
 */
package com.privetix.android.fragment2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selretro.library.views.StaggeredGridView;

class HeroRefreshListener implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {
	final HeroFragment2 fragment;

	HeroRefreshListener(HeroFragment2 fragment) {
		this.fragment = fragment;
	}

	// pull down: reload from the first page
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		// The mode must be 1 before the request starts, so the callback reading it clears the list
		// and shows the refresh toast.
		fragment.loadMode = 1;
		fragment.heroLoader.onStart();
		fragment.setLoading(true);
	}

	// pull up: load the next page
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		// Mode 0 makes handleResponse append the results and enables the adapter's scroll-state
		// hook.
		fragment.loadMode = 0;
		fragment.heroLoader.onStop();
	}
}
