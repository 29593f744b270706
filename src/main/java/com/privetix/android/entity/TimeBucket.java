package com.privetix.android.entity;

import com.privetix.android.tools.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeBucket {
    public String start;
    public String end;
    public String name;

    public TimeBucket(JSONObject jsonObject) {
        try {
            start = jsonObject.isNull("start") ? "" : jsonObject.getString("start");
            end = jsonObject.isNull("end") ? "" : jsonObject.getString("end");
            name = jsonObject.isNull("name") ? "" : jsonObject.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // start and end must be decimal number strings. An absent key yields "", which is not
        // parsed.
        if (null != name && null != end && null != start && !start.isEmpty() && !end.isEmpty()) {
            return name + "：" + TimeUtils.getStrTime(Long.valueOf(start), "HH:mm") + " ~ "
                    + TimeUtils.getStrTime(Long.valueOf(end), "HH:mm");
        } else {
            // Reached when a JSONException stopped the constructor before every field was
            // set, or when start or end is empty.
            return super.toString();

        }

    }

}
