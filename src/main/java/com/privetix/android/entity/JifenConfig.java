/*
 * Reads a display name and an android on/off switch from a JSON config object. When
 * AppFlags.adsEnabled is set, the switch is also copied onto the shared AdControler instance.
 */
package com.privetix.android.entity;

import android.util.Log;

import org.json.JSONObject;

import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.util.AppFlags;

public class JifenConfig {

    String tag ="AppConfig";

    /**
     * This default is also restored by getJifenName whenever the field has been set to null.
     */
    private String jifenName ="积分商城";
    public boolean wallOpen = false;
    public JifenConfig () {}

    /**
     * obj must be non-null, because the constructor calls obj.isNull straight away.
     */
    public JifenConfig(JSONObject obj) {

        Log.i(tag, "config == " + obj);

        if (!obj.isNull("jifenName")) {
            setJifenName(obj.optString("jifenName"));
        }

        if (!obj.isNull("jifenSwitch")) {
            JSONObject tmp = obj.optJSONObject("jifenSwitch");

            Log.i(tag, "jifenSwitch == " + tmp);

            if (tmp != null && !tmp.isNull("android")) {
                int val = tmp.optInt("android");

                Log.i(tag, "tmp1 == " + val);

                // Only the value 1 opens the wall. A 0, any other number, or a non-numeric value
                // (which optInt turns into 0) leaves wallOpen false.
                wallOpen = (1 == val) ? true : false;
                Log.d(tag, "shouldWallOpen == " + wallOpen);

                // The singleton is changed only when ads are enabled; otherwise the switch stays
                // on this object.
                if (AppFlags.adsEnabled) {
                    AdControler.getInstance().showWall = wallOpen;
                }
            }
        }
    }

    public String getJifenName() {
        // Covers a null passed to setJifenName, so callers always get a non-null name.
        if (jifenName == null) {
            jifenName = "积分商城";
        }

        return jifenName;
    }

    public void setJifenName(String jifenName) {
        this.jifenName = jifenName;
    }
}
