package com.privetix.android.entity;

/**
 * Top-list video of the DNF game, filled field by field. The second group holds the names the
 * newer code reads.
 */
public class DNFInfo {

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
}
