/*
 * Maps IdolActivity's list pull gestures onto the loader. Pulling down sets state 1, calls
 * refresh(true) and shows loading; pulling up sets state 0 and calls loadMore(true).
 */
package com.privetix.android.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class IdolRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{

	final IdolActivity activity;
	
	IdolRefreshListener(IdolActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// 1: refreshing
		activity.state = 1;
		activity.loader.refresh(true);
		activity.setLoadingState(true);
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// 0: loading more
		activity.state = 0;
		activity.loader.loadMore(true);
	}

}
