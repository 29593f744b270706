/*
 * Click listener that forwards a tap on the complaint form's submit control to the activity's
 * submit method.
 */
package com.privetix.android.activity;

import android.view.View;

class ComplainSubmitListener implements View.OnClickListener {

    final ComplainActivity2 activity;

    ComplainSubmitListener(ComplainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submit();
    }
}
