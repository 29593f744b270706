/*
 * Carries eight string fields plus an isMyIdol flag, filled either from a JSON object or from a
 * Parcel, and writes itself back to a Parcel so it can travel between Android components.
 * writeToParcel and the Parcel constructor must list the fields in the same order, since a Parcel
 * stores values by position, not by name. isMyIdol is neither read from JSON nor parceled, so it
 * is false after either constructor.
 */
package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StarInfo implements Parcelable {

    /**
     * Leaves every string field null, unlike the JSON constructor, which turns absent or null keys
     * into empty strings.
     */
    public StarInfo() {

    }

    public StarInfo(JSONObject jsonObject) {

        try {

            // isNull is true for a missing key as well as for a JSON null, so both become "".
            // Other values are coerced to text, so {"bid": 42} gives bid "42".
            bid = jsonObject.isNull("bid") ? "" : jsonObject.getString("bid");
            nickname = jsonObject.isNull("nickname") ? "" : jsonObject.getString("nickname");
            pic = jsonObject.isNull("pic") ? "" : jsonObject.getString("pic");
            tag = jsonObject.isNull("tag") ? "" : jsonObject.getString("tag");
            summary = jsonObject.isNull("summary") ? "" : jsonObject.getString("summary");
            sort = jsonObject.isNull("sort") ? "" : jsonObject.getString("sort");
            achieve = jsonObject.isNull("achieve") ? "" : jsonObject.getString("achieve");
            url = jsonObject.isNull("url") ? "" : jsonObject.getString("url");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the eight strings in exactly the order writeToParcel wrote them. Reordering either
     * side shifts every later field.
     */
    public StarInfo(Parcel in) {
        bid = in.readString();
        nickname = in.readString();
        pic = in.readString();
        tag = in.readString();
        summary = in.readString();
        sort = in.readString();
        achieve = in.readString();
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAchieve() {
        return achieve;
    }

    public void setAchieve(String achieve) {
        this.achieve = achieve;
    }

    String bid = null;
    String nickname = null;
    String pic = null;
    String tag = null;
    String summary = null;
    String sort = null;
    String achieve = null;
    String url = null;
    public boolean isMyIdol = false;

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(bid);
        out.writeString(nickname);
        out.writeString(pic);
        out.writeString(tag);
        out.writeString(summary);
        out.writeString(sort);
        out.writeString(achieve);
        out.writeString(url);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild StarInfo objects, and arrays of
     * them, from a Parcel.
     */
    public static final Parcelable.Creator<StarInfo> CREATOR = new Parcelable.Creator<StarInfo>() {
        public StarInfo createFromParcel(Parcel in) {
            return new StarInfo(in);
        }

        public StarInfo[] newArray(int size) {
            return new StarInfo[size];
        }
    };
}
