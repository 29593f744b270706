package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hero entry with picture, title and list link. b holds the title and d the link, the names the
 * hero page reads.
 */
public class HeroInfo implements Parcelable {

    public String pic;
    public String title;
    public String b;
    public String d;

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public HeroInfo(JSONObject obj) {
        super();
        try {
            pic = obj.isNull("pic") ? "" : obj.getString("pic");
            title = obj.isNull("title") ? "" : obj.getString("title");
            d = obj.isNull("url") ? "" : obj.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        b = title;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them.
     */
    public HeroInfo(Parcel in) {
        pic = in.readString();
        title = in.readString();
        b = in.readString();
        d = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pic);
        dest.writeString(title);
        dest.writeString(b);
        dest.writeString(d);
    }

    public static final Parcelable.Creator<HeroInfo> CREATOR = new Parcelable.Creator<HeroInfo>() {
        public HeroInfo createFromParcel(Parcel in) {
            return new HeroInfo(in);
        }

        public HeroInfo[] newArray(int size) {
            return new HeroInfo[size];
        }
    };
}
