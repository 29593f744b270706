package com.privetix.android.base;

import android.view.View;

/**
 * A click on the exit popup opens the yes/no exit dialog.
 */
class ExitPopupClickListener implements View.OnClickListener {
	final BaseSherlockActivity2 activity;

	ExitPopupClickListener(final BaseSherlockActivity2 baseSherlockActivity2) {
		activity = baseSherlockActivity2;
	}

	@Override
	public void onClick(final View v) {
		activity.exitDialog.show();
	}
}
