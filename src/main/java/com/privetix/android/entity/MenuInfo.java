package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu entry read from the cached menu list. rank orders the entries; the three pictures are
 * cached under the hash code of their URL.
 */
public class MenuInfo implements Parcelable {

    public String name;
    public String type;
    public String url;
    public String rank;
    public String picDefault;
    public String picSelected;
    public String picMenu;

    public MenuInfo() {
        super();
    }

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public MenuInfo(JSONObject obj) {
        super();
        try {
            name = obj.isNull("name") ? "" : obj.getString("name");
            type = obj.isNull("type") ? "" : obj.getString("type");
            url = obj.isNull("url") ? "" : obj.getString("url");
            rank = obj.isNull("rank") ? "" : obj.getString("rank");
            picDefault = obj.isNull("picDefault") ? "" : obj.getString("picDefault");
            picSelected = obj.isNull("picSelected") ? "" : obj.getString("picSelected");
            picMenu = obj.isNull("picMenu") ? "" : obj.getString("picMenu");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them.
     */
    public MenuInfo(Parcel in) {
        name = in.readString();
        type = in.readString();
        url = in.readString();
        rank = in.readString();
        picDefault = in.readString();
        picSelected = in.readString();
        picMenu = in.readString();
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
        dest.writeString(rank);
        dest.writeString(picDefault);
        dest.writeString(picSelected);
        dest.writeString(picMenu);
    }

    public static final Parcelable.Creator<MenuInfo> CREATOR = new Parcelable.Creator<MenuInfo>() {
        public MenuInfo createFromParcel(Parcel in) {
            return new MenuInfo(in);
        }

        public MenuInfo[] newArray(int size) {
            return new MenuInfo[size];
        }
    };
}
