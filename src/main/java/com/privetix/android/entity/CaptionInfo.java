/*
 * Plain holder for one caption: a time and a stay as doubles, plus a color and a text string. All
 * are set through setters and printed together by toString. No parsing or validation is done here.
 */
package com.privetix.android.entity;

public class CaptionInfo {

    private double time;
    private double stay;
    private String color;
    private String text;
    
    public double getTime() {
        return time;
    }
    public void setTime(double time) {
        this.time = time;
    }
    public double getStay() {
        return stay;
    }
    public void setStay(double stay) {
        this.stay = stay;
    }
    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    @Override
    public String toString() {
        return "CaptionInfo [time=" + time + ", stay=" + stay + ", color=" + color + ", text=" + text + "]";
    }
}
