/*
 * While HistoryActivity is loading more (state 0), saves the scroll state before the adapter's
 * data set changes and restores it afterward. Other states leave scrolling untouched.
 */
package com.privetix.android.activity;

import com.privetix.android.adapter.StaggeredAdapterForHistoryActivity;

class HistoryAdapterListener implements StaggeredAdapterForHistoryActivity.INotifyDataSetChangedListener{

	final HistoryActivity activity;
	
	HistoryAdapterListener(HistoryActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void beforeNotifyDataSetChanged() {
		// 0: loading more
		if(activity.state == 0){
			activity.saveScrollState();
		}
	}

	@Override
	public void afterNotifyDataSetChanged() {
		if(activity.state == 0){
			activity.restoreScrollState();
		}
	}

}
