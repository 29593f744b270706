/*
 * Carries one video record between a JSON object, public fields and an Android Parcel. The JSON
 * constructor reads twenty-five keys into same-named fields and then copies thirteen of them into
 * the second group. The Parcel constructor and writeToParcel move all thirty-eight fields in one
 * fixed order, so the copies travel as their own values rather than being derived again. The
 * no-argument constructor leaves every field null for code that fills them one by one.
 */
package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video entry parsed from JSON, passed between screens as a Parcelable and stored in the play
 * history (tools/DB). The second group of fields holds the names the newer code reads; each is
 * filled from the same JSON key as its older twin.
 */
public class VideoInfo implements Parcelable {

    public String id;
    public String bid;
    public String title;
    public String big;
    public String nickname;
    public String click;
    public String flower;
    public String flv;
    public String game;
    public String gameid;
    public String gameUrl;
    public String tag;
    public String totalTime;
    public String fansCount;
    public String adwords;
    public String quality;
    public String saveTime;
    public String infoFile;
    public String userPic;
    public String url;
    public String uservideo;
    public String zwtype;
    public String zhanwai;
    public String letvId;
    public String extraInfo;

    /**
     * Each is set from its twin only at the end of the JSON constructor. A later write to a
     * first-group field, such as id, leaves assetId unchanged.
     */
    public String assetId;
    public String authorId;
    public String authorName;
    public String authorPicUrl;
    public String picUrl;
    public String clickCount;
    public String hot;
    public String gameName;
    public String gameId;
    public String videoUrl;
    public String pageUrl;
    public String userVideo;
    public String videoId;

    /**
     * Leaves all thirty-eight fields null. A caller filling only the first group gets null from
     * every second-group name unless it sets those as well.
     */
    public VideoInfo() {
        super();
    }

    /**
     * A missing or JSON-null key leaves "". If getString throws, the exception is printed and the
     * fields after it keep their earlier values.
     */
    public VideoInfo(JSONObject obj) {
        super();
        // Reads follow declaration order in one try. getString turns a non-string value into its
        // text, so {"click": 1500} gives "1500" and {"flower": true} gives "true".
        try {
            id = obj.isNull("id") ? "" : obj.getString("id");
            bid = obj.isNull("bid") ? "" : obj.getString("bid");
            title = obj.isNull("title") ? "" : obj.getString("title");
            big = obj.isNull("big") ? "" : obj.getString("big");
            nickname = obj.isNull("nickname") ? "" : obj.getString("nickname");
            click = obj.isNull("click") ? "" : obj.getString("click");
            flower = obj.isNull("flower") ? "" : obj.getString("flower");
            flv = obj.isNull("flv") ? "" : obj.getString("flv");
            game = obj.isNull("game") ? "" : obj.getString("game");
            gameid = obj.isNull("gameid") ? "" : obj.getString("gameid");
            gameUrl = obj.isNull("gameUrl") ? "" : obj.getString("gameUrl");
            tag = obj.isNull("tag") ? "" : obj.getString("tag");
            totalTime = obj.isNull("totalTime") ? "" : obj.getString("totalTime");
            fansCount = obj.isNull("fansCount") ? "" : obj.getString("fansCount");
            adwords = obj.isNull("adwords") ? "" : obj.getString("adwords");
            quality = obj.isNull("quality") ? "" : obj.getString("quality");
            saveTime = obj.isNull("saveTime") ? "" : obj.getString("saveTime");
            infoFile = obj.isNull("infoFile") ? "" : obj.getString("infoFile");
            userPic = obj.isNull("userPic") ? "" : obj.getString("userPic");
            url = obj.isNull("url") ? "" : obj.getString("url");
            uservideo = obj.isNull("uservideo") ? "" : obj.getString("uservideo");
            zwtype = obj.isNull("zwtype") ? "" : obj.getString("zwtype");
            zhanwai = obj.isNull("zhanwai") ? "" : obj.getString("zhanwai");
            letvId = obj.isNull("letvId") ? "" : obj.getString("letvId");
            extraInfo = obj.isNull("extraInfo") ? "" : obj.getString("extraInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These copies sit outside the try, so they run even after a failed read, and a field
        // never reached passes null to its twin. For example, if the read of tag throws, tag
        // through extraInfo stay null. hot, authorPicUrl, pageUrl, userVideo and videoId then come
        // out null, while assetId through gameId and videoUrl carry values.
        assetId = id;
        authorId = bid;
        authorName = nickname;
        authorPicUrl = userPic;
        picUrl = big;
        clickCount = click;
        hot = fansCount;
        gameName = game;
        gameId = gameid;
        videoUrl = flv;
        pageUrl = url;
        userVideo = uservideo;
        videoId = zwtype;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them.
     */
    public VideoInfo(Parcel in) {
        // Parcel strings carry no names, so adding, removing or swapping a field on only one side
        // shifts every later value. For example, swapping title and big would put the picture URL
        // into title.
        id = in.readString();
        bid = in.readString();
        title = in.readString();
        big = in.readString();
        nickname = in.readString();
        click = in.readString();
        flower = in.readString();
        flv = in.readString();
        game = in.readString();
        gameid = in.readString();
        gameUrl = in.readString();
        tag = in.readString();
        totalTime = in.readString();
        fansCount = in.readString();
        adwords = in.readString();
        quality = in.readString();
        saveTime = in.readString();
        infoFile = in.readString();
        userPic = in.readString();
        url = in.readString();
        uservideo = in.readString();
        zwtype = in.readString();
        zhanwai = in.readString();
        letvId = in.readString();
        extraInfo = in.readString();
        // The second group is read back rather than recomputed from its twins, so values set
        // independently of the first group survive the trip.
        assetId = in.readString();
        authorId = in.readString();
        authorName = in.readString();
        authorPicUrl = in.readString();
        picUrl = in.readString();
        clickCount = in.readString();
        hot = in.readString();
        gameName = in.readString();
        gameId = in.readString();
        videoUrl = in.readString();
        pageUrl = in.readString();
        userVideo = in.readString();
        videoId = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored. writeString accepts null, so a record from the no-argument constructor
        // parcels and comes back with nulls.
        dest.writeString(id);
        dest.writeString(bid);
        dest.writeString(title);
        dest.writeString(big);
        dest.writeString(nickname);
        dest.writeString(click);
        dest.writeString(flower);
        dest.writeString(flv);
        dest.writeString(game);
        dest.writeString(gameid);
        dest.writeString(gameUrl);
        dest.writeString(tag);
        dest.writeString(totalTime);
        dest.writeString(fansCount);
        dest.writeString(adwords);
        dest.writeString(quality);
        dest.writeString(saveTime);
        dest.writeString(infoFile);
        dest.writeString(userPic);
        dest.writeString(url);
        dest.writeString(uservideo);
        dest.writeString(zwtype);
        dest.writeString(zhanwai);
        dest.writeString(letvId);
        dest.writeString(extraInfo);
        dest.writeString(assetId);
        dest.writeString(authorId);
        dest.writeString(authorName);
        dest.writeString(authorPicUrl);
        dest.writeString(picUrl);
        dest.writeString(clickCount);
        dest.writeString(hot);
        dest.writeString(gameName);
        dest.writeString(gameId);
        dest.writeString(videoUrl);
        dest.writeString(pageUrl);
        dest.writeString(userVideo);
        dest.writeString(videoId);
    }

    /**
     * Android needs a public static field of this name to rebuild VideoInfo from a Parcel, such as
     * an Intent extra. newArray returns a null-filled array of the requested size.
     */
    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
