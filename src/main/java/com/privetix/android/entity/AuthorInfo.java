package com.privetix.android.entity;

/**
 * Video of an author's list, filled field by field. gameId and url are the names the newer code
 * reads for gameid and gameUrl.
 */
public class AuthorInfo {

    public String title;
    public String tag;
    public String flv;
    public String big;
    public String click;
    public String adwords;
    public String quality;
    public String infoFile;
    public String game;
    public String gameid;
    public String gameUrl;

    public String gameId;
    public String url;
}
