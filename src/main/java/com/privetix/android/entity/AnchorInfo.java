package com.privetix.android.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-list video of a game's anchors. authorName and name hold the nickname, clickNum the click
 * count, facePicUrl the userPic, hotNum the fansCount and picUrl the big picture, for the newer code.
 */
public class AnchorInfo {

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

    public String authorName;
    public String name;
    public String clickNum;
    public String facePicUrl;
    public String hotNum;
    public String picUrl;

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public AnchorInfo(JSONObject obj) {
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
        authorName = nickname;
        name = nickname;
        clickNum = click;
        facePicUrl = userPic;
        hotNum = fansCount;
        picUrl = big;
    }
}
