/*
 * Holds a user's account record as 33 public string fields, filled either from a JSON object or
 * from a Parcel, and parcels itself so it can be passed between Android components. Every value,
 * including numeric-looking ones such as level or exp, is kept as text, so callers parse what they
 * need. The JSON constructor turns a missing or null key into an empty string, while the Parcel
 * path restores exactly what was written, including nulls. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel is read by position.
 */
package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Parcelable {
    /**
     * The fields are public and mutable, and nothing here checks or normalizes their values after
     * construction.
     */
    public String bid;
    public String email;
    public String nickname;
    public String exp;
    public String gender;
    public String sid;
    public String flower;
    public String level;
    public String clientLasttime;
    public String createTime;
    public String status;
    public String type;
    public String bookCount;
    public String achieve;
    public String vip;
    public String userText;
    public String lasttime;
    public String levelName;
    public String levelCss;
    public String levelCssWebApp;
    public String expTotal;
    public String achieveName;
    public String small;
    public String middle;
    public String _48;
    public String big;
    public String normal;
    public String thumbFileName;
    public String url;
    public String homeUrl;
    public String firstLogin;
    public String nowTime;
    public String correctTime;

    /**
     * Assigns fields one after another in declaration order. If a JSONException were thrown,
     * fields after the failing key would stay null while earlier ones keep their values. For input
     * {"level": 3, "vip": null} with no email key, level becomes "3", vip becomes "" and email
     * becomes "".
     */
    public UserInfo(JSONObject obj) {
        try {
            bid = obj.isNull("bid") ? "" : obj.getString("bid");
            email = obj.isNull("email") ? "" : obj.getString("email");
            nickname = obj.isNull("nickname") ? "" : obj.getString("nickname");
            exp = obj.isNull("exp") ? "" : obj.getString("exp");
            gender = obj.isNull("gender") ? "" : obj.getString("gender");
            sid = obj.isNull("sid") ? "" : obj.getString("sid");
            flower = obj.isNull("flower") ? "" : obj.getString("flower");
            level = obj.isNull("level") ? "" : obj.getString("level");
            clientLasttime = obj.isNull("clientLasttime") ? "" : obj.getString("clientLasttime");
            createTime = obj.isNull("createTime") ? "" : obj.getString("createTime");
            status = obj.isNull("status") ? "" : obj.getString("status");
            type = obj.isNull("type") ? "" : obj.getString("type");
            bookCount = obj.isNull("bookCount") ? "" : obj.getString("bookCount");
            achieve = obj.isNull("achieve") ? "" : obj.getString("achieve");
            vip = obj.isNull("vip") ? "" : obj.getString("vip");
            userText = obj.isNull("userText") ? "" : obj.getString("userText");
            lasttime = obj.isNull("lasttime") ? "" : obj.getString("lasttime");
            levelName = obj.isNull("levelName") ? "" : obj.getString("levelName");
            levelCss = obj.isNull("levelCss") ? "" : obj.getString("levelCss");
            levelCssWebApp = obj.isNull("levelCssWebApp") ? "" : obj.getString("levelCssWebApp");
            expTotal = obj.isNull("expTotal") ? "" : obj.getString("expTotal");
            achieveName = obj.isNull("achieveName") ? "" : obj.getString("achieveName");
            small = obj.isNull("small") ? "" : obj.getString("small");
            middle = obj.isNull("middle") ? "" : obj.getString("middle");
            // The JSON key is the literal "_48", matching the field name.
            _48 = obj.isNull("_48") ? "" : obj.getString("_48");
            big = obj.isNull("big") ? "" : obj.getString("big");
            normal = obj.isNull("normal") ? "" : obj.getString("normal");
            thumbFileName = obj.isNull("thumbFileName") ? "" : obj.getString("thumbFileName");
            url = obj.isNull("url") ? "" : obj.getString("url");
            homeUrl = obj.isNull("homeUrl") ? "" : obj.getString("homeUrl");
            firstLogin = obj.isNull("firstLogin") ? "" : obj.getString("firstLogin");
            nowTime = obj.isNull("nowTime") ? "" : obj.getString("nowTime");
            correctTime = obj.isNull("correctTime") ? "" : obj.getString("correctTime");

        } catch (JSONException e) {
            // The error is only printed, and the caller still receives a UserInfo, possibly with
            // some fields null.
            e.printStackTrace();
        }
    }

    /**
     * Reads the 33 strings in the same order writeToParcel writes them. A new field must go at the
     * same position in both places, or every later field receives the wrong value.
     */
    public UserInfo(Parcel in) {
        bid = in.readString();
        email = in.readString();
        nickname = in.readString();
        exp = in.readString();
        gender = in.readString();
        sid = in.readString();
        flower = in.readString();
        level = in.readString();
        clientLasttime = in.readString();
        createTime = in.readString();
        status = in.readString();
        type = in.readString();
        bookCount = in.readString();
        achieve = in.readString();
        vip = in.readString();
        userText = in.readString();
        lasttime = in.readString();
        levelName = in.readString();
        levelCss = in.readString();
        levelCssWebApp = in.readString();
        expTotal = in.readString();
        achieveName = in.readString();
        small = in.readString();
        middle = in.readString();
        _48 = in.readString();
        big = in.readString();
        normal = in.readString();
        thumbFileName = in.readString();
        url = in.readString();
        homeUrl = in.readString();
        firstLogin = in.readString();
        nowTime = in.readString();
        correctTime = in.readString();
    }

    /**
     * Zero means the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so a field left null by a failed JSON parse comes back
        // as null, not as "".
        dest.writeString(bid);
        dest.writeString(email);
        dest.writeString(nickname);
        dest.writeString(exp);
        dest.writeString(gender);
        dest.writeString(sid);
        dest.writeString(flower);
        dest.writeString(level);
        dest.writeString(clientLasttime);
        dest.writeString(createTime);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeString(bookCount);
        dest.writeString(achieve);
        dest.writeString(vip);
        dest.writeString(userText);
        dest.writeString(lasttime);
        dest.writeString(levelName);
        dest.writeString(levelCss);
        dest.writeString(levelCssWebApp);
        dest.writeString(expTotal);
        dest.writeString(achieveName);
        dest.writeString(small);
        dest.writeString(middle);
        dest.writeString(_48);
        dest.writeString(big);
        dest.writeString(normal);
        dest.writeString(thumbFileName);
        dest.writeString(url);
        dest.writeString(homeUrl);
        dest.writeString(firstLogin);
        dest.writeString(nowTime);
        dest.writeString(correctTime);
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild UserInfo objects, and
     * arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }

        // Delegates to the Parcel constructor, which consumes the 33 strings that writeToParcel
        // produced.
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }
    };
}
