/*
 * Pull handler for GonlueActivity2's staggered grid. Pulling down asks the adapter to refresh,
 * pulling up only shows a fixed end-of-list toast, and both end the refresh state right away.
 */
package com.privetix.android.activity;

import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selretro.library.views.StaggeredGridView;

class Gonlue2RefreshListener implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView>{

	final GonlueActivity2 activity;
	
	Gonlue2RefreshListener(GonlueActivity2 activity){
		this.activity = activity;
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		activity.adapter.onPullDownToRefresh();
		// Completes the refresh state as soon as the adapter call returns.
		activity.refreshView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		Toast.makeText(activity, "到底了", Toast.LENGTH_SHORT).show();
		activity.refreshView.onRefreshComplete();
	}
}
