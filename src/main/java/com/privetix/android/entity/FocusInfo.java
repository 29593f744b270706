/*
 * Holds one focus entry, including an optional nested VideoInfo, parsed from a JSONObject and
 * carried between components as a Parcelable. writeToParcel and the Parcel constructor move nine
 * strings and the video in the same order, and CREATOR rebuilds instances from that stream.
 */
package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FocusInfo implements Parcelable {
    
    public String focusType;
    public String name;
    public String info = null;
    public String pic;
    public String cid;
    public VideoInfo video;
    public String zwtype = null;
    public String nickname = null;
    public String uservideo = null;
    public String title;
    
    public FocusInfo(JSONObject obj) {
        super();
        try {
            // The JSON key "type" fills focusType. Missing or JSON null string keys become empty
            // strings.
            focusType = obj.isNull("type") ? "" : obj.getString("type");
            name = obj.isNull("name") ? "" : obj.getString("name");
            info = obj.isNull("info") ? "" : obj.getString("info");
            pic = obj.isNull("pic") ? "" : obj.getString("pic");
            cid = obj.isNull("cid") ? "" : obj.getString("cid");
            // The video value is taken as a string and parsed again into a JSONObject for
            // VideoInfo, and video is null when the key is absent. A JSONException here, for
            // example from text that is not a JSON object, leaves zwtype, nickname, uservideo and
            // title at their null defaults.
            video = obj.isNull("video") ? null : new VideoInfo(new JSONObject(obj.getString("video")));
            zwtype = obj.isNull("zwtype") ? "" : obj.getString("zwtype");
            nickname = obj.isNull("nickname") ? "" : obj.getString("nickname");
            uservideo = obj.isNull("uservideo") ? "" : obj.getString("uservideo");
            title = obj.isNull("title") ? "" : obj.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public FocusInfo(Parcel in) {
        focusType = in.readString();
        name = in.readString();
        info = in.readString();
        pic = in.readString();
        cid = in.readString();
        // The VideoInfo class loader lets the nested Parcelable class be found. A null video
        // written by writeToParcel reads back as null.
        video = in.readParcelable(VideoInfo.class.getClassLoader());
        zwtype = in.readString();
        nickname = in.readString();
        uservideo = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(focusType);
        dest.writeString(name);
        dest.writeString(info);
        dest.writeString(pic);
        dest.writeString(cid);
        dest.writeParcelable(video, flags);
        dest.writeString(zwtype);
        dest.writeString(nickname);
        dest.writeString(uservideo);
        dest.writeString(title);
    }
    
    public static final Parcelable.Creator<FocusInfo> CREATOR = new Parcelable.Creator<FocusInfo>() {

        @Override
        public FocusInfo createFromParcel(Parcel source) {
            return new FocusInfo(source);
        }

        @Override
        public FocusInfo[] newArray(int size) {
            return new FocusInfo[size];
        }
    };
}
