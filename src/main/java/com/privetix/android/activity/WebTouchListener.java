/*
 * Requests focus for a touched view on press or release when it has none. It returns false, so
 * normal touch handling continues.
 */
package com.privetix.android.activity;

import android.view.MotionEvent;
import android.view.View;

class WebTouchListener implements View.OnTouchListener{

	final LieyouActivity activity;
	
	WebTouchListener(LieyouActivity activity){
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
