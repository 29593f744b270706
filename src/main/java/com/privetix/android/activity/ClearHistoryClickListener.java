/*
 * Handles the clear-history dialog: the confirm button dismisses it, calls clearHistory2, empties
 * videoList and posts message 0 to the handler; cancel only dismisses. Other view ids are ignored.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.privetix.android.R;

class ClearHistoryClickListener implements View.OnClickListener{

	final HistoryActivity activity;
	final Dialog dialog;
	
	ClearHistoryClickListener(HistoryActivity activity, Dialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_1:
			dialog.dismiss();
			activity.clearHistory2();
			// videoList is emptied before message 0 is sent, so the handler rebuilds the adapter
			// from an empty list.
			activity.videoList.clear();
			activity.handler.sendEmptyMessage(0);
			Toast.makeText(activity, R.string.history_activity_delete_success, Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		}
	}

}
