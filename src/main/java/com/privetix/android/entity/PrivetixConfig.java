/*
 * Holds app configuration read from a JSONObject: a jifenName display string, which has a built-in
 * default, and the shouldWallOpen switch.
 */
package com.privetix.android.entity;

import android.util.Log;

import org.json.JSONObject;

public class PrivetixConfig {

    String TAG = "PrivetixConfig";
    
    private String jifenName = "积分商城";
    
    /**
     * 控制积分商城是否开启
     */
    public boolean shouldWallOpen = false;

    public String getJifenName() {
        // A null stored through setJifenName falls back to the default name on the next read.
        if (jifenName == null) {
            jifenName = "积分商城";
        }
        return jifenName;
    }

    public void setJifenName(String jifenName) {
        this.jifenName = jifenName;
    }



    public PrivetixConfig() {
        super();
    }
    
    /**
     * config must not be null. shouldWallOpen becomes true only when jifenSwitch.android reads as
     * 1 through optInt. Any other value leaves it false, including text that optInt cannot read as
     * a number, since optInt then returns 0.
     */
    public PrivetixConfig(JSONObject config) {
        super();
        Log.i(TAG, "config == " + config);
        if (!config.isNull("jifenName")) {
            String tmp = config.optString("jifenName");
            setJifenName(tmp);
        }
        
        if (!config.isNull("jifenSwitch")) {
            JSONObject jifenSwitch = config.optJSONObject("jifenSwitch");
            if (jifenSwitch != null) {
                if (!jifenSwitch.isNull("android")) {
                    int tmp = jifenSwitch.optInt("android");
                    shouldWallOpen = 1 == tmp;
                }
            }
        }
    }
}
