/*
 * Holds one live show schedule entry, with start and end times stored as millisecond strings, and
 * derives a display state from the current clock. The JSON constructor fills the fields, and the
 * Parcel pair copies five strings in one order. getState compares now with the start and end times
 * to choose either a label or a countdown.
 */
package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveShowInfo implements Parcelable {
    String TAG = "LiveShowInfo";
    String startTime;
    String id;
    String pic;
    String endTime;
    String url;
    
    public LiveShowInfo() {
        super();
    }
    
    public LiveShowInfo(JSONObject jsonObject) {
        super();
        try {
            startTime = jsonObject.isNull("startTime") ? "" : jsonObject.getString("startTime");
            // seconds to milliseconds
            startTime += "000";
            id = jsonObject.isNull("id") ? "" : jsonObject.getString("id");
            pic = jsonObject.isNull("pic") ? "" : jsonObject.getString("pic");
            endTime = jsonObject.isNull("endTime") ? "" : jsonObject.getString("endTime");
            // Appending three zeros multiplies the value by 1000 as text; a missing key gives
            // "000", which parses as 0.
            endTime += "000";
            url = jsonObject.isNull("url") ? "" : jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeString(startTime);
        out.writeString(id);
        out.writeString(pic);
        out.writeString(endTime);
        out.writeString(url);
    }
    
    public LiveShowInfo(Parcel in) {
        startTime = in.readString();
        id = in.readString();
        pic = in.readString();
        endTime = in.readString();
        url = in.readString();
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Parcelable.Creator<LiveShowInfo> CREATOR = new Parcelable.Creator<LiveShowInfo>() {
        public LiveShowInfo createFromParcel(Parcel in) {
            return new LiveShowInfo(in);
        }
        public LiveShowInfo[] newArray(int size) {
            return new LiveShowInfo[size];
        }
    };
    
    /**
     * startTime and endTime must be decimal strings, because Long.valueOf throws
     * NumberFormatException otherwise, including on null. From start inclusive to end exclusive
     * this returns "直播中". Before start it returns the countdown from getTime, and from end onward
     * it returns "已结束".
     */
    public String getState() {
        long now = System.currentTimeMillis();
        long start = Long.valueOf(startTime);
        long end = Long.valueOf(endTime);
        if (now >= start && now < end) {
            return "直播中";
        }
        
        if (now < start) {
            return getTime(start, now);
        }
        
        return "已结束";
    }

    /**
     * Converts the gap to whole seconds and then uses the largest unit that fits: 45 gives "45秒后",
     * 125 gives "2分5秒后", 7300 gives "2小时后" and 200000 gives "2天后". Hours and days are truncated.
     */
    private String getTime(long start, long now) {
        long tmp = (start - now) / 1000;
        if (tmp < 60) {
            return "" + tmp +"秒后";
        }
        
        if (tmp < 60*60) {
            return "" + tmp/60 + "分" + tmp%60 +"秒后";
        }
        
        if (tmp < 60*60*24) {
            return "" + tmp/60/60 + "小时后";
        }
        
        return "" + tmp/60/60/24 + "天后";
    }
}
