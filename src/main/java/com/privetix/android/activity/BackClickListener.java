/*
 * Handles LieyouActivity's back click: it finishes when exitOnBack is set, hides a shown custom
 * view through chromeHandler, calls createExitPopup when the web view can go back, and finishes
 * otherwise.
 */
package com.privetix.android.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener{

	final LieyouActivity activity;
	
	BackClickListener(LieyouActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
    	if(activity.exitOnBack){
    		activity.finish();
    		return;
    	}
        if (activity.customView != null) {
            activity.chromeHandler.onHideCustomView();
        }else if(activity.webView.canGoBack()){
        	activity.createExitPopup();
        }else{
            activity.finish();
        }
	}
	
}
