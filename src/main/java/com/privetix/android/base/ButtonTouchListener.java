/*
 * Touch listener for the exit dialog's yes button that shows the pressed text colour on touch-down
 * and restores the normal colour on release or cancel.
 */
package com.privetix.android.base;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener implements View.OnTouchListener {
	final BaseSherlockActivity2 activity;
	final int pressedColor;
	final int normalColor;

	ButtonTouchListener(final BaseSherlockActivity2 baseSherlockActivity2, final int colorOfPressed, final int colorOfNormal) {
		activity = baseSherlockActivity2;
		pressedColor = colorOfPressed;
		normalColor = colorOfNormal;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.yesButton.setTextColor(pressedColor);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activity.yesButton.setTextColor(normalColor);
			break;
		}

		// Returning false leaves the event unconsumed, so the button's click listener still
		// receives the click.
		return false;
	}
}
