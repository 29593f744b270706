/*
 * Describes one advertisement parsed from a JSONObject and passed between Android components as a
 * Parcelable. The JSON constructor first decides shouldHide from appType and the hidever list, and
 * it fills the remaining string fields only when the entry is kept. writeToParcel and the Parcel
 * constructor copy thirteen strings in one fixed order, and CREATOR rebuilds instances from that
 * stream.
 */
package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.privetix.android.base.PrivetixApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonADInfo implements Parcelable {
    
    public String filename;
    public String appType;
    public String name;
    public String pic1;
    public String pic2;
    public String pic3;
    public String x;
    public String duration;
    public String priority;
    public String type;
    public String link;
    public String clickType;
    public String androidPackName;
    /**
     * True when the entry is hidden. Only the JSON constructor sets it, and it is not written to
     * the parcel, so an instance rebuilt by CREATOR has it false.
     */
    public boolean shouldHide;
    
    
    /**
     * Returns the first non-null of pic1, pic2 and pic3. After a full JSON parse all three are
     * non-null, so pic1 comes back even when it is empty. The result is null only when parsing
     * returned early or the no-argument constructor was used.
     */
    public String getPicUrl() {
        if (pic1 != null) {
            return pic1;
        }
        if (pic2 != null) {
            return pic2;
        }
        if (pic3 != null) {
            return pic3;
        }
        return null;
    }


    public CommonADInfo() {
        super();
    }
    

    public CommonADInfo(JSONObject obj) {
        super();
        try {
            appType = obj.isNull("appType") ? "" : obj.getString("appType");
            
            // Any appType other than "2" hides the entry and leaves every other field null; this
            // includes a missing appType, which has become "".
            if (!"2".equals(appType)) {
                shouldHide = true;
                return;
            }
            
            // Each hidever entry is compared with PrivetixApplication.versionCode, and the first
            // match hides the entry and returns. With no match, the last comparison leaves
            // shouldHide false.
            JSONArray hidever = obj.optJSONArray("hidever");
            if (hidever != null) {
                for (int i = 0; i < hidever.length(); i++) {
                    String tmp = hidever.optString(i);
                    shouldHide = PrivetixApplication.versionCode.equals(tmp);
                    if (shouldHide) {
                        return;
                    }
                }
            }
            
            // Missing or JSON null keys become empty strings, so a kept entry has no null string
            // fields.
            name = obj.isNull("name") ? "" : obj.getString("name");
            pic1 = obj.isNull("pic1") ? "" : obj.getString("pic1");
            pic2 = obj.isNull("pic2") ? "" : obj.getString("pic2");
            pic3 = obj.isNull("pic3") ? "" : obj.getString("pic3");
            x = obj.isNull("x") ? "" : obj.getString("x");
            duration = obj.isNull("duration") ? "" : obj.getString("duration");
            priority = obj.isNull("priority") ? "" : obj.getString("priority");
            type = obj.isNull("type") ? "" : obj.getString("type");
            link = obj.isNull("link") ? "" : obj.getString("link");
            
            clickType = obj.isNull("clickType") ? "" : obj.getString("clickType");
            filename = obj.isNull("filename") ? "" : obj.getString("filename");
            androidPackName = obj.isNull("androidPackName") ? "" : obj.getString("androidPackName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads strings in exactly the order writeToParcel writes them; any added field must be
     * changed in both places together.
     */
    public CommonADInfo(Parcel in) {
        appType = in.readString();
        name = in.readString();
        pic1 = in.readString();
        pic2 = in.readString();
        pic3 = in.readString();
        x = in.readString();
        duration = in.readString();
        priority = in.readString();
        type = in.readString();
        link = in.readString();
        clickType = in.readString();
        filename = in.readString();
        androidPackName = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(appType);
        out.writeString(name);
        out.writeString(pic1);
        out.writeString(pic2);
        out.writeString(pic3);
        out.writeString(x);
        out.writeString(duration);
        out.writeString(priority);
        out.writeString(type);
        out.writeString(link);
        out.writeString(clickType);
        out.writeString(filename);
        out.writeString(androidPackName);
    }
    
    public static final Parcelable.Creator<CommonADInfo> CREATOR = new Parcelable.Creator<CommonADInfo>() {
        public CommonADInfo createFromParcel(Parcel in) {
            return new CommonADInfo(in);
        }
        public CommonADInfo[] newArray(int size) {
            return new CommonADInfo[size];
        }
    };
    
}
