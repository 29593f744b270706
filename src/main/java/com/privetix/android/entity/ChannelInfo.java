package com.privetix.android.entity;

/**
 * Video of a game channel, filled field by field.
 */
public class ChannelInfo {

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
}
