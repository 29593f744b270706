package com.privetix.android.util;

public class AppFlags {

    /** Whether the ad and offer-wall settings from the server are applied. */
    public static boolean adsEnabled = true;
}
