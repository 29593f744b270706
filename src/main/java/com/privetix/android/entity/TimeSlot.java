/*
 * Holds a named time range read from JSON, with start and end kept as numeric timestamp strings
 * that toString formats as HH:mm.
 */
package com.privetix.android.entity;

import org.json.JSONException;
import org.json.JSONObject;

import com.privetix.android.tools.TimeUtils;

public class TimeSlot {

    public String start;
    public String end;
    public String name;

    public TimeSlot(JSONObject obj) {

        try {
            // A missing or JSON-null key becomes "" rather than null. A JSONException stops the
            // remaining reads, and those fields stay null.
            start = obj.isNull("start") ? "" : obj.getString("start");
            end = obj.isNull("end") ? "" : obj.getString("end");
            name = obj.isNull("name") ? "" : obj.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {

        // When start or end is empty the method falls back to Object.toString. A start or end that
        // is not numeric makes Long.valueOf throw NumberFormatException.
        if (name != null && end != null && start != null && !start.isEmpty() && !end.isEmpty()) {
            return name
                    + "："
                    + TimeUtils.getStrTime(Long.valueOf(start), "HH:mm")
                    + " ~ "
                    + TimeUtils.getStrTime(Long.valueOf(end), "HH:mm");
        }

        return super.toString();
    }
}
