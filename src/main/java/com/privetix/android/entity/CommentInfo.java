package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment entry parsed from JSON. nickname and userName hold the same value as nick, and userId
 * the same as the author's bid, for the newer code.
 */
public class CommentInfo implements Parcelable {

    public String id;
    public String nick;
    public String comment;
    public String time;
    public String big;
    public String nickname;
    public String userId;
    public String userName;

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public CommentInfo(JSONObject obj) {
        super();
        try {
            id = obj.isNull("id") ? "" : obj.getString("id");
            nick = obj.isNull("nick") ? "" : obj.getString("nick");
            comment = obj.isNull("comment") ? "" : obj.getString("comment");
            time = obj.isNull("time") ? "" : obj.getString("time");
            big = obj.isNull("big") ? "" : obj.getString("big");
            userId = obj.isNull("bid") ? "" : obj.getString("bid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nickname = nick;
        userName = nick;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them.
     */
    public CommentInfo(Parcel in) {
        id = in.readString();
        nick = in.readString();
        comment = in.readString();
        time = in.readString();
        big = in.readString();
        nickname = in.readString();
        userId = in.readString();
        userName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nick);
        dest.writeString(comment);
        dest.writeString(time);
        dest.writeString(big);
        dest.writeString(nickname);
        dest.writeString(userId);
        dest.writeString(userName);
    }

    public static final Parcelable.Creator<CommentInfo> CREATOR = new Parcelable.Creator<CommentInfo>() {
        public CommentInfo createFromParcel(Parcel in) {
            return new CommentInfo(in);
        }

        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };
}
