/*
 * Holds one exchange history record that is parsed from a JSONObject and carried as a Parcelable.
 * The JSON constructor copies nine string keys and then derives type from key_num and key_pass.
 * sort is never set from JSON and travels only through the parcel. getEffectiveTime turns the
 * expire timestamp into the whole hours left until it.
 */
package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeHistoryInfo implements Parcelable {
    
    /**
     * These defaults survive only with the no-argument constructor, or when a JSONException stops
     * the JSON constructor before the field is reached. Otherwise each field holds the parsed
     * value or an empty string.
     */
    public String time = "null_test";
    public String key_pass;
    public String name;
    public String key_num;
    public String id;
    public String tip = "null_test";
    public String url = "null_test";
    public String expire;
    public int type = 0;
    public int sort = 0;
    public String canClick = "1";
    
    public ExchangeHistoryInfo() {
        super();
    }
    

    public ExchangeHistoryInfo(JSONObject obj) {
        super();
        try {
            time = obj.isNull("time") ? "" : obj.getString("time");
            key_pass = obj.isNull("key_pass") ? "" : obj.getString("key_pass");
            name = obj.isNull("name") ? "" : obj.getString("name");
            key_num = obj.isNull("key_num") ? "" : obj.getString("key_num");
            id = obj.isNull("id") ? "" : obj.getString("id");
            tip = obj.isNull("tip") ? "" : obj.getString("tip");
            url = obj.isNull("url") ? "" : obj.getString("url");
            expire = obj.isNull("expire") ? "" : obj.getString("expire");
            canClick = obj.isNull("canClick") ? "" : obj.getString("canClick");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // type is 1 only when key_num and key_pass are both non-null and non-empty, and 0
        // otherwise. It is computed even when parsing failed partway.
        if (key_num != null && key_pass != null && !"".equals(key_num) && !"".equals(key_pass)) {
            type = 1;
        } else {
            type = 0;
        }
    }
    
    /**
     * Reads nine strings and then type and sort, in the same order as writeToParcel.
     */
    public ExchangeHistoryInfo(Parcel in) {
        time = in.readString();
        key_pass = in.readString();
        name = in.readString();
        key_num = in.readString();
        id = in.readString();
        tip = in.readString();
        url = in.readString();
        expire = in.readString();
        canClick = in.readString();
        type = in.readInt();
        sort = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(time);
        out.writeString(key_pass);
        out.writeString(name);
        out.writeString(key_num);
        out.writeString(id);
        out.writeString(tip);
        out.writeString(url);
        out.writeString(expire);
        out.writeString(canClick);
        out.writeInt(type);
        out.writeInt(sort);
    }
    
    public static final Parcelable.Creator<ExchangeHistoryInfo> CREATOR = new Parcelable.Creator<ExchangeHistoryInfo>() {
        public ExchangeHistoryInfo createFromParcel(Parcel in) {
            return new ExchangeHistoryInfo(in);
        }
        public ExchangeHistoryInfo[] newArray(int size) {
            return new ExchangeHistoryInfo[size];
        }
    };
    
    /**
     * Treats expire as seconds since the epoch, converts it to milliseconds, subtracts the current
     * time and truncates to hours. For an expire 7200 seconds ahead of now, the result is "2". A
     * past expire gives zero or a negative count. A null or non-numeric expire raises
     * NumberFormatException, and the method then returns "72".
     */
    public String getEffectiveTime() {
        long time;
        try {
            time = Long.valueOf(expire) * 1000 - System.currentTimeMillis();
            long dh = time / 1000 / 60 / 60;
            return "" + dh;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "72";
        }
        
    }
}
