/*
 * Tap handler for the no-network tip set up by SplashHandler. It opens the system Wi-Fi settings
 * screen through the handler's activity, then hides the tip view.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener {

    final SplashHandler handler;
    
    WifiSettingsClickListener(SplashHandler handler){
        this.handler = handler;
    }
    
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        handler.activity.startActivity(intent);
        handler.activity.tipView.setVisibility(View.GONE);
    }
    
}
