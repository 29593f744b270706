package com.privetix.android.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information row ("stick") shown above a video list. content, authorName, userVideo and videoId
 * are the names the newer code reads for info, nickname, uservideo and zwtype.
 */
public class Information {

    public String type;
    public String title;
    public String info;
    public String nickname;
    public String uservideo;
    public String zwtype;

    public String content;
    public String authorName;
    public String userVideo;
    public String videoId;

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public Information(JSONObject obj) {
        super();
        try {
            type = obj.isNull("type") ? "" : obj.getString("type");
            title = obj.isNull("title") ? "" : obj.getString("title");
            info = obj.isNull("info") ? "" : obj.getString("info");
            nickname = obj.isNull("nickname") ? "" : obj.getString("nickname");
            uservideo = obj.isNull("uservideo") ? "" : obj.getString("uservideo");
            zwtype = obj.isNull("zwtype") ? "" : obj.getString("zwtype");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        content = info;
        authorName = nickname;
        userVideo = uservideo;
        videoId = zwtype;
    }
}
