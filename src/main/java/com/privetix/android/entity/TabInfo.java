package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main-screen tab from the app-init data. type picks the page kind, url its list address. title
 * holds the name for the code that reads that name.
 */
public class TabInfo implements Parcelable {

    public String id;
    public String name;
    public String type;
    public String url;
    public String title;

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public TabInfo(JSONObject obj) {
        super();
        try {
            id = obj.isNull("id") ? "" : obj.getString("id");
            name = obj.isNull("name") ? "" : obj.getString("name");
            type = obj.isNull("type") ? "" : obj.getString("type");
            url = obj.isNull("url") ? "" : obj.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        title = name;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them.
     */
    public TabInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        url = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<TabInfo>() {
        public TabInfo createFromParcel(Parcel in) {
            return new TabInfo(in);
        }

        public TabInfo[] newArray(int size) {
            return new TabInfo[size];
        }
    };
}
