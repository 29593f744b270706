package com.privetix.android.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item of the credits shop. points is the price in credits, privetixMoney the value sent with an
 * exchange.
 */
public class MerchandiseInfo {

    String id;
    String name;
    String pic;
    String points;
    String privetixMoney;
    String description;

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public MerchandiseInfo(JSONObject obj) {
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

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getPoints() {
        return points;
    }

    public String getPrivetixMoney() {
        return privetixMoney;
    }

    public String getDescription() {
        return description;
    }
}
