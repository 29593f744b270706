/*
 * Pull gestures for HistoryActivity's grid. Pulling down sets state 1, shows loading through
 * handler message 1 and calls reload; pulling up sets state 0 and calls initExitDialog2.
 */
package com.privetix.android.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selretro.library.views.StaggeredGridView;

class HistoryRefreshListener implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView>{

	final HistoryActivity activity;
	
	HistoryRefreshListener(HistoryActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		// 1: refreshing
		activity.state = 1;
		// Loading is shown through a message, so it takes effect when the handler processes it
		// rather than immediately.
		activity.handler.sendEmptyMessage(1);
		activity.reload();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		// 0: loading more
		activity.state = 0;
		activity.initExitDialog2();
	}

}
