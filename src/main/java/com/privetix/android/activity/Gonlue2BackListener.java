/*
 * Back click for GonlueActivity2: it finishes the activity while there is no adapter, and
 * otherwise hands the back step to the adapter's onGoBack.
 */
package com.privetix.android.activity;

import android.view.View;

class Gonlue2BackListener implements View.OnClickListener{
	
	final GonlueActivity2 activity;
	
	Gonlue2BackListener(GonlueActivity2 activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
        if(activity.adapter == null){
        	activity.finish();
        }else{
            activity.adapter.onGoBack();
        }
	}
}
