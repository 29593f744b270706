package com.privetix.android.adapter2;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the web view focus on touch so its form fields take input.
 */
class WebFocusTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) {
				v.requestFocus();
			}
			break;
		}
		return false;
	}
}
