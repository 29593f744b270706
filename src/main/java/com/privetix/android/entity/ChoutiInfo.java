package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Side-menu (drawer) entry from the app-init data. title and c hold the name, and e the url, for
 * the code that reads those names.
 */
public class ChoutiInfo implements Parcelable {

    public String name;
    public String type;
    public String url;
    public String pic;
    public String packname;
    public String title;
    public String c;
    public String e;

    public ChoutiInfo() {
        super();
    }

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public ChoutiInfo(JSONObject obj) {
        super();
        try {
            name = obj.isNull("name") ? "" : obj.getString("name");
            type = obj.isNull("type") ? "" : obj.getString("type");
            url = obj.isNull("url") ? "" : obj.getString("url");
            pic = obj.isNull("pic") ? "" : obj.getString("pic");
            packname = obj.isNull("packname") ? "" : obj.getString("packname");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        title = name;
        c = name;
        e = url;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them.
     */
    public ChoutiInfo(Parcel in) {
        name = in.readString();
        type = in.readString();
        url = in.readString();
        pic = in.readString();
        packname = in.readString();
        title = in.readString();
        c = in.readString();
        e = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(pic);
        dest.writeString(packname);
        dest.writeString(title);
        dest.writeString(c);
        dest.writeString(e);
    }

    public static final Parcelable.Creator<ChoutiInfo> CREATOR = new Parcelable.Creator<ChoutiInfo>() {
        public ChoutiInfo createFromParcel(Parcel in) {
            return new ChoutiInfo(in);
        }

        public ChoutiInfo[] newArray(int size) {
            return new ChoutiInfo[size];
        }
    };
}
