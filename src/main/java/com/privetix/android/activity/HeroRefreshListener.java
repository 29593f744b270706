/*
 * Maps HeroActivity's pull gestures to load states. Pulling down sets state 1, calls
 * loader.onStart and shows loading; pulling up sets state 0 and calls loader.onStop.
 */
package com.privetix.android.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selretro.library.views.StaggeredGridView;

class HeroRefreshListener implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView>{

	final HeroActivity activity;
	
	HeroRefreshListener(HeroActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		// 1: refreshing
		activity.state = 1;
		activity.loader.onStart();
		activity.setLoadingState(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		// 0: loading more
		activity.state = 0;
		activity.loader.onStop();
	}

}
