/*
 * Handler for the credits task screen. On any message, whatever its what value, it asks the
 * activity to create its exit popup.
 */
package com.privetix.android.activity;

import android.os.Handler;
import android.os.Message;

import com.privetix.android.base.PrivetixApplication;

class CreditsHandler extends Handler {

    final CreditsTaskActivity activity;

    CreditsHandler(CreditsTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // equals is called on the literal, so a null appid still reaches createExitPopup.
        if (!"24".equals(PrivetixApplication.appid)) {
            activity.createExitPopup();
        }
    }

}
