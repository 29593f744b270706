/*
 * Click listener that dismisses the dialog handed to it at construction, so a button inside that
 * dialog can close it.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final CreditsTaskActivity activity;
    final Dialog dialog;

    DialogDismissListener(CreditsTaskActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
