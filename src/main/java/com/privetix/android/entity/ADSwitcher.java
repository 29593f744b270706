/*
 * Holds a named switch entry with android, xifenAndroid and alias string values. It is filled
 * either from a JSONObject or from constructor arguments, and getters and setters expose the
 * values.
 */
package com.privetix.android.entity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ADSwitcher {
    
    String TAG = "ADSwitcher";
    String name;
    String android;
    String xifenAndroid;
    String alias;
    
    public String getXifenAndroid() {
        return xifenAndroid;
    }

    public void setXifenAndroid(String xifenAndroid) {
        this.xifenAndroid = xifenAndroid;
    }
    
    public ADSwitcher() {
        super();
    }
    
    /**
     * Sets name, android and alias; xifenAndroid stays null.
     */
    public ADSwitcher(String name, String android, String ios, String alias) {
        super();
        this.name = name;
        this.android = android;
        this.alias = alias;
    }

    public ADSwitcher(JSONObject json) {
        super();
        initByJSONObject(json);
    }
    
    /**
     * Reads xifenAndroid, android, alias and name, each only when the key exists and is not JSON
     * null, and leaves the other fields as they were. A null object returns at once. The log line
     * runs after all four reads and shows name and xifenAndroid, either of which may still be
     * null. A JSONException skips the log line and any keys not yet read.
     */
    public void initByJSONObject(JSONObject json) {
        if (json == null) {
            return;
        }
        
        try {
            if (!json.isNull("xifenAndroid")) {
                setXifenAndroid(json.getString("xifenAndroid"));
            }
            
            if (!json.isNull("android")) {
                setAndroid(json.getString("android"));
            }
            
            if (!json.isNull("alias")) {
                setAlias(json.getString("alias"));
            }
            
            if (!json.isNull("name")) {
                setName(json.getString("name"));
            }
            Log.e(TAG, name + ": " + xifenAndroid);
            
        } catch (JSONException e) {
            e.printStackTrace();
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
