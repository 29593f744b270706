package com.privetix.android.activity;

import android.content.Context;
import android.view.View;

import com.privetix.android.tools.JumpControl;

/**
 * Opens the fixed pay page through JumpControl.openLinkInBrowser; the clicked view is not read.
 */
class PayPageClickListener implements View.OnClickListener {
    final VideoDetailActivity activity;
    final Context context;

    PayPageClickListener(VideoDetailActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        JumpControl.openLinkInBrowser(this.context, "http://www.videosite.example/pay.php");
    }
}
