/*
 * Runnable that calls HistoryActivity.createExitPopup each time it is run.
 */
package com.privetix.android.activity;

class HistoryRefreshRunnable implements Runnable{

	final HistoryActivity activity;
	
	HistoryRefreshRunnable(HistoryActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.createExitPopup();
	}
}
