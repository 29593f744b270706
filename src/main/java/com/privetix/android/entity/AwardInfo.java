package com.privetix.android.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item of the credits shop as the newer awards page lists it; same keys as MerchandiseInfo.
 */
public class AwardInfo {

    public String id;
    public String name;
    public String pic;
    public String points;
    public String privetixMoney;
    public String description;

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public AwardInfo(JSONObject obj) {
        super();
        try {
            id = obj.isNull("id") ? "" : obj.getString("id");
            name = obj.isNull("name") ? "" : obj.getString("name");
            pic = obj.isNull("pic") ? "" : obj.getString("pic");
            points = obj.isNull("points") ? "" : obj.getString("points");
            privetixMoney = obj.isNull("privetixMoney") ? "" : obj.getString("privetixMoney");
            description = obj.isNull("description") ? "" : obj.getString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
