package com.privetix.android.activity;

import com.privetix.android.adapter2.HistoryAdapter;

class HistoryAdapterListener implements HistoryAdapter.TabSelectionListener{

	final HistoryActivity activity;
	
	HistoryAdapterListener(HistoryActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onTabSelected() {
		// 0: loading more
		if(activity.state == 0){
			activity.saveScrollState();
		}
	}

	@Override
	public void onTabDeselected() {
		if(activity.state == 0){
			activity.restoreScrollState();
		}
	}

}
