/*
 * Lazily built singleton whose constructor immediately sends one GET through HttpClient2 to an
 * app-init url built from PrivetixApplication.appid. The body comes back through NavigationHandler
 * into onResponse.
 */
package com.privetix.android.entity;

import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.net.HttpClient2;

public class NavigationInfos {

    public static NavigationInfos instance = null;

    /**
     * The first call creates the instance and starts the request; later calls return that same
     * instance without fetching again.
     */
    public static NavigationInfos getInstance() {

        if (instance == null) {
            instance = new NavigationInfos();
        }

        return instance;
    }

    private NavigationInfos() {

        fetchNavigation();
    }

    private void fetchNavigation() {
        String url = buildUrl();
        Log.e("NavigationInfos", "url == " + url);
        HttpClient2.get(url, null, new NavigationHandler(this));
    }

    protected void onResponse(String origin) {

    }

    private String buildUrl() {

        // The url embeds PrivetixApplication.appid as read when the singleton is built.
        String url = "http://m.appsite.example/mobile/apps/appInit_appid-" + PrivetixApplication.appid + ".html";

        return url;
    }
}
