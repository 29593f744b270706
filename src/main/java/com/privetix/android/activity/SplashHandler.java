/*
 * Drives the splash screen's network tip banner from messages. what 1 shows a no-network tip that
 * opens Wi-Fi settings when tapped. what 3 shows a poor-network tip with a spinner and restarts
 * initialisation. what 4 rechecks the network and either restarts initialisation or falls back to
 * message 1. Any other what value does nothing.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.privetix.android.util.NetworkUtil;

class SplashHandler extends Handler {

    final PrivetixSplashActivity activity;

    SplashHandler(PrivetixSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (1 == msg.what) {
            activity.tipProgress.setVisibility(View.GONE);
            activity.tipText.setText("    当前网络不可用,点击检查网络设置 。");
            activity.tipView.setVisibility(View.VISIBLE);
            activity.tipView.startAnimation(activity.tipShowAnim);
            activity.tipView.setOnClickListener(new WifiSettingsClickListener(this));
        } else if (3 == msg.what) {
            // The tap listener is removed so the poor-network tip no longer opens Wi-Fi settings.
            activity.tipView.setOnClickListener(null);
            activity.tipText.setText("当前网络差，重新初始化...");
            activity.tipView.setVisibility(View.VISIBLE);
            activity.tipProgress.setVisibility(View.VISIBLE);
            activity.tipView.startAnimation(activity.tipShowAnim);

            // Initialisation restarts while the tip stays visible with its progress spinner.
            activity.loadAppInit(1);
        } else if (4 == msg.what) {
            // When a network is available, the tip is animated out only if it is visible, then
            // hidden, and initialisation restarts.
            if(NetworkUtil.isNetworkAvailable((Context) activity)){
                activity.tipView.setOnClickListener(null);
                if(activity.tipView.getVisibility() == View.VISIBLE){
                    activity.tipView.startAnimation(activity.tipDismissAnim);
                }
                activity.tipView.setVisibility(View.GONE);

                activity.loadAppInit(1);
            }else{
                // With no network, message 1 is queued so the no-network tip appears.
                sendEmptyMessage(1);
            }
        }
    }

}
