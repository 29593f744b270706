/*
 * Broadcast receiver for the credits task screen. On an "updateWallState" intent, it passes the
 * application's mTotalPoints to setCurrentTab and refreshes the task fragment if one exists.
 * Intents with any other action are only logged.
 */
package com.privetix.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privetix.android.base.PrivetixApplication;

class WallStateReceiver extends BroadcastReceiver {

    final CreditsTaskActivity activity;

    WallStateReceiver(CreditsTaskActivity activity) {
        this.activity = activity;
    }

    /**
     * 接收广播
     * 
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(activity.tag, "mBroadcastReceiver intent == " + intent);

        // Comparing from the literal means an intent without an action is ignored rather than
        // throwing.
        if ("updateWallState".equals(intent.getAction())) {

            activity.setCurrentTab(PrivetixApplication.mTotalPoints);

            if (activity.taskFragment != null) {
                activity.taskFragment.refresh();
            }

        }
    }

}
