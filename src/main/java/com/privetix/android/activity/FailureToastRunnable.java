/*
 * Runs on the UI thread when the server answers with a non-zero code or with a body that is not
 * JSON. It shows the failure toast and hides the form without finishing the activity.
 */
package com.privetix.android.activity;

import android.view.View;
import android.widget.Toast;

class FailureToastRunnable implements Runnable {

    final ComplainResponseHandler owner;

    FailureToastRunnable(ComplainResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.activity, "提交失败！", Toast.LENGTH_SHORT).show();
        owner.activity.formLayout.setVisibility(View.GONE);
    }
}
