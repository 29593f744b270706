package com.privetix.android.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra account numbers of the logged-in user. money and balance hold the same reward balance,
 * an integer as a string; normalPic is the head picture.
 */
public class UserExtraInfo {

    public String money;
    public String normalPic;
    public String balance;

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public UserExtraInfo(JSONObject obj) {
        super();
        try {
            money = obj.isNull("money") ? "" : obj.getString("money");
            normalPic = obj.isNull("normalPic") ? "" : obj.getString("normalPic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        balance = money;
    }
}
