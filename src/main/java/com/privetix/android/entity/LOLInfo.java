package com.privetix.android.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-list video of the LOL game. The second group holds the names the newer code reads, each
 * filled from the same key as its older twin.
 */
public class LOLInfo {

    public String title;
    public String nickname;
    public String bid;
    public String flv;
    public String big;
    public String click;
    public String adwords;
    public String quality;
    public String infoFile;
    public String userPic;
    public String fansCount;
    public String game;

    public String authorId;
    public String authorName;
    public String authorPicUrl;
    public String picUrl;
    public String clickCount;
    public String hot;
    public String gameName;
    public String flvUrl;
    public String videoIntroduction;

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public LOLInfo(JSONObject obj) {
        super();
        try {
            title = obj.isNull("title") ? "" : obj.getString("title");
            nickname = obj.isNull("nickname") ? "" : obj.getString("nickname");
            bid = obj.isNull("bid") ? "" : obj.getString("bid");
            flv = obj.isNull("flv") ? "" : obj.getString("flv");
            big = obj.isNull("big") ? "" : obj.getString("big");
            click = obj.isNull("click") ? "" : obj.getString("click");
            adwords = obj.isNull("adwords") ? "" : obj.getString("adwords");
            quality = obj.isNull("quality") ? "" : obj.getString("quality");
            infoFile = obj.isNull("infoFile") ? "" : obj.getString("infoFile");
            userPic = obj.isNull("userPic") ? "" : obj.getString("userPic");
            fansCount = obj.isNull("fansCount") ? "" : obj.getString("fansCount");
            game = obj.isNull("game") ? "" : obj.getString("game");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        authorId = bid;
        authorName = nickname;
        authorPicUrl = userPic;
        picUrl = big;
        clickCount = click;
        hot = fansCount;
        gameName = game;
        flvUrl = flv;
        videoIntroduction = adwords;
    }
}
