/*
 * Gives a touched view focus on press or release when it lacks focus. It returns false, so the
 * view still handles the touch itself.
 */
package com.privetix.android.activity;

import android.view.MotionEvent;
import android.view.View;

class InfomationDetailTouchListener implements View.OnTouchListener{

	final InfomationDetailActivity activity;
	
	InfomationDetailTouchListener(InfomationDetailActivity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
	    	if(!v.hasFocus()){
	    		v.requestFocus();
	    	}
	    	break;
		}
		return false;
	}
}
