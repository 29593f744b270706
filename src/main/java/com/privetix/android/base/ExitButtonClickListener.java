/*
 * Click listener for the exit button: it hides the button, then opens the exit dialog.
 */
package com.privetix.android.base;

import android.view.View;

class ExitButtonClickListener implements View.OnClickListener {
	final BaseSherlockActivity2 activity;

	ExitButtonClickListener(final BaseSherlockActivity2 baseSherlockActivity2) {
		activity = baseSherlockActivity2;
	}

	@Override
	public void onClick(final View v) {
		activity.exitButton.setVisibility(View.GONE);
		activity.exitDialog.show();
	}
}
