/*
 * Handles both exit dialog buttons, telling them apart by comparing object identity with the
 * activity's fields.
 */
package com.privetix.android.base;

import android.view.View;

class ExitDialogClickListener implements View.OnClickListener {
	final BaseSherlockActivity2 activity;

	ExitDialogClickListener(final BaseSherlockActivity2 sherlockActivity2) {
		activity = sherlockActivity2;
	}

	@Override
	public void onClick(final View v) {
		if (v == activity.yesButton) {
			// The dialog is dismissed before finishAll so it is not left open on an activity that
			// is finishing.
			activity.exitDialog.dismiss();
			BaseSherlockActivity2.finishAll();
		} else if (v == activity.noButton) {
			activity.exitDialog.dismiss();
		}
	}
}
