/*
 * Applies HistoryActivity UI updates on the handler's thread. Message 0 updates the empty view,
 * rebuilds the adapter, ends loading and refresh, and sets state to idle; message 1 only shows
 * loading. Other codes are ignored.
 */
package com.privetix.android.activity;

import android.os.Handler;
import android.os.Message;

	class HistoryHandler extends Handler{

		final HistoryActivity activity;
		
		HistoryHandler(HistoryActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				activity.updateEmptyView();
				activity.setupAdapter();
				activity.setLoadingState(false);
				activity.refreshView.onRefreshComplete();
				// 4: idle
				activity.state = 4;
			}else if(msg.what == 1){
				activity.setLoadingState(true);
			}
		}
	}
