/*
 * Click listener that finishes the VideoDetailActivity it was built with, whatever view was
 * clicked.
 */
package com.privetix.android.activity;

import android.view.View;

class FinishActivityListener implements View.OnClickListener {
    final VideoDetailActivity activity;

    FinishActivityListener(VideoDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
