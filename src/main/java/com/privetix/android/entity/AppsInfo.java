package com.privetix.android.entity;

import com.privetix.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommended app. defaultLogo is the drawable shown until the logo picture has loaded.
 */
public class AppsInfo {

    public String name;
    public String pic;
    public String link;
    public String size;
    public String detail;
    public String catename;
    public String androidPackName;
    public int defaultLogo = R.drawable.ic_launcher;

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public AppsInfo(JSONObject obj) {
        super();
        try {
            name = obj.isNull("name") ? "" : obj.getString("name");
            pic = obj.isNull("pic") ? "" : obj.getString("pic");
            link = obj.isNull("link") ? "" : obj.getString("link");
            size = obj.isNull("size") ? "" : obj.getString("size");
            detail = obj.isNull("detail") ? "" : obj.getString("detail");
            catename = obj.isNull("catename") ? "" : obj.getString("catename");
            androidPackName = obj.isNull("androidPackName") ? "" : obj.getString("androidPackName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
