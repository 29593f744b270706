/*
 * Holds one item with a picture link, title, description and link, parsed from a JSONObject and
 * passed between components as a Parcelable. The four strings are written and read back in the
 * same order: pic, title, discription, url.
 */
package com.privetix.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GanhuoInfo implements Parcelable {
    
    public GanhuoInfo(JSONObject jsonObject) {
        super();
        try {
            pic = jsonObject.isNull("pic") ? "" :  jsonObject.getString("pic");
            title = jsonObject.isNull("title") ? "" : jsonObject.getString("title");
            // The JSON key "description" fills discription. When that key is missing or JSON null,
            // the field becomes the four-letter text "null", while a missing pic, title or url
            // becomes an empty string.
            discription = jsonObject.isNull("description") ? "null" : jsonObject.getString("description");
            url = jsonObject.isNull("url") ? "" : jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Field initializers run before this body even though they are declared below it, so these
     * reads replace the null defaults. The read order must stay in step with writeToParcel.
     */
    public GanhuoInfo(Parcel in) {
        pic = in.readString();
        title = in.readString();
        discription = in.readString();
        url = in.readString();
    }

    //图片链接  
    String pic = null;  
    //标题  
    String title = null;  
    //描述  
    String discription = null;  
    //链接  
    String url = null;  
    
    public GanhuoInfo() {  
        super();  
    }  
    
    /**
     * Returns pic; getHeadUrl and setHeadUrl are the only accessors for that field.
     */
    public String getHeadUrl() {  
        return pic;  
    }  
    
    public void setHeadUrl(String headUrl) {  
        this.pic = headUrl;  
    }  
    
    public String getTitle() {  
        return title;  
    }  
    
    public void setTitle(String title) {  
        this.title = title;  
    }  
    
    public String getDiscription() {  
        return discription;  
    }
    
    public void setDiscription(String discription) {  
        this.discription = discription;  
    }  
    
    public String getUrl() {  
        return url;  
    }  
    
    public void setUrl(String url) {  
        this.url = url;  
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeString(pic);
        out.writeString(title);
        out.writeString(discription);
        out.writeString(url);
    }
    
    public static final Parcelable.Creator<GanhuoInfo> CREATOR = new Parcelable.Creator<GanhuoInfo>() {
        public GanhuoInfo createFromParcel(Parcel in) {
            return new GanhuoInfo(in);
        }
        public GanhuoInfo[] newArray(int size) {
            return new GanhuoInfo[size];
        }
    };
}
