/*
 * Runs on the UI thread after the complaint request fails at transport level. It shows a short
 * failure toast and hides the form layout, but leaves the activity open.
 */
package com.privetix.android.activity;

import android.view.View;
import android.widget.Toast;

class ErrorToastRunnable implements Runnable {

    final ComplainResponseHandler owner;

    ErrorToastRunnable(ComplainResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.activity, "提交失败！", Toast.LENGTH_SHORT).show();
        owner.activity.formLayout.setVisibility(View.GONE);
    }
}
