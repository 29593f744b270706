/*
 * Dismisses the one dialog it was given when any view it is attached to is clicked.
 */
package com.privetix.android.adapter2;

import android.app.Dialog;
import android.view.View;

class DialogCloseListener implements View.OnClickListener {
	final Dialog dialog;

	DialogCloseListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
