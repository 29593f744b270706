/*
 * Switches the text colour of the activity's noButton between a pressed colour and a normal colour
 * as a finger goes down and then lifts or is cancelled. The activity reference is read at every
 * event to reach the button.
 */
package com.privetix.android.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * Recolours only noButton's text. Returning false leaves the event unconsumed, so the click
 * listener still fires.
 */
class NoButtonTouchListener implements View.OnTouchListener {
	final BaseSherlockActivity2 activity;
	final int pressedColor;
	final int normalColor;

	NoButtonTouchListener(final BaseSherlockActivity2 baseSherlockActivity2, final int colorOfPressed, final int colorOfNormal) {
		activity = baseSherlockActivity2;
		pressedColor = colorOfPressed;
		normalColor = colorOfNormal;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.noButton.setTextColor(pressedColor);
			break;
		// CANCEL is handled like UP, so the button does not keep the pressed colour when a gesture
		// is taken away. MOVE and any other action leave the colour unchanged.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activity.noButton.setTextColor(normalColor);
			break;
		}

		return false;
	}
}
