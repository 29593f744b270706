/*
 * Holds one named switch entry with android, alias and xifen strings, filled either from arguments
 * or from a JSON object. parseJson copies each of its four keys only when the key is present and
 * not JSON null, so keys missing from the JSON leave the earlier field values in place, and it
 * then logs the name with the xifen value.
 */
package com.privetix.android.entity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSwitch {

    /**
     * Log tag, used only by the log call at the end of parseJson.
     */
    String tag = "ADSwitcher";
    String name;
    String android;
    String alias;
    String xifen;

    public AdSwitch(){}

    public AdSwitch(String name, String android, String cheyi, String alias) {
        this.name = name;
        this.android = android;
        this.alias = alias;
    }

    /**
     * Everything is delegated to parseJson, so a null obj leaves every field null.
     */
    public AdSwitch(JSONObject obj) {

        parseJson(obj);
    }

    public String getXifen() {
        return xifen;
    }

    public void setXifen(String xifen) {
        this.xifen = xifen;
    }

    /**
     * The four reads share one try block, in the order xifenAndroid, android, alias, name, so a
     * JSONException stops the later keys from being read while the earlier ones stay set. Note
     * that the JSON key "xifenAndroid" is stored in the xifen field.
     */
    public void parseJson(JSONObject obj) {
        if (obj != null) {
            try {
                if (!obj.isNull("xifenAndroid")) {
                    setXifen(obj.getString("xifenAndroid"));
                }

                if (!obj.isNull("android")) {
                    setAndroid(obj.getString("android"));
                }

                if (!obj.isNull("alias")) {
                    setAlias(obj.getString("alias"));
                }

                if (!obj.isNull("name")) {
                    setName(obj.getString("name"));
                }
                Log.e(tag, this.name + ": " + this.xifen);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
