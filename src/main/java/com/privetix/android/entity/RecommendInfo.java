/*
 * Fills a recommended-video holder from one JSON object. Fourteen string fields are read from keys
 * of the same name. After the try block, gameId and url are copied from gameid and gameUrl, so the
 * copy runs even when a read fails, carrying null for any key not yet reached.
 */
package com.privetix.android.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommended video. gameId holds the gameid and url the gameUrl, for the newer code.
 */
public class RecommendInfo {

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
    public String gameid;
    public String gameUrl;

    /**
     * Set only once, at the end of the JSON constructor. Nothing keeps them in step afterwards.
     */
    public String gameId;
    public String url;

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it stay null.
     */
    public RecommendInfo(JSONObject obj) {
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
            gameid = obj.isNull("gameid") ? "" : obj.getString("gameid");
            gameUrl = obj.isNull("gameUrl") ? "" : obj.getString("gameUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Strings are shared by reference, not linked. Reassigning gameid or gameUrl later leaves
        // gameId and url with the old values.
        gameId = gameid;
        url = gameUrl;
    }
}
