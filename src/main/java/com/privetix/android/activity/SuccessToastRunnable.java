/*
 * Runs on the UI thread once the server accepts a complaint. It shows a confirmation toast, hides
 * the form and finishes the complaint activity.
 */
package com.privetix.android.activity;

import android.view.View;
import android.widget.Toast;

class SuccessToastRunnable implements Runnable {

    final ComplainResponseHandler owner;

    SuccessToastRunnable(ComplainResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.activity, "投诉已经提交", Toast.LENGTH_SHORT).show();
        owner.activity.formLayout.setVisibility(View.GONE);
        owner.activity.finish();
    }
}
