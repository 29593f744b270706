/*
 * Click listener that dismisses the dialog passed to its constructor whenever the view it is
 * attached to is clicked, whichever view that is.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.view.View;

class DismissOnClickListener implements View.OnClickListener {
    final VideoDetailActivity activity;
    final Dialog dialog;

    DismissOnClickListener(VideoDetailActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
