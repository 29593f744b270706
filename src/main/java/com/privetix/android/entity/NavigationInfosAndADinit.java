/*
 * Creates one shared instance on first request, and its constructor starts an asynchronous GET to
 * an address built from the application's appid. A successful response with a non-null body is
 * passed to getContent, while a failed one only has its stack trace printed.
 */
package com.privetix.android.entity;

import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.http.AsyncNetClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 请求应用初始化数据(导航信息与广告)
 */
public class NavigationInfosAndADinit {
    public static NavigationInfosAndADinit mNavigationInfosAndADinit = null;

    /**
     * Only the first call constructs the object and so sends the request. Later calls return the
     * stored instance without contacting the network again.
     */
    public static NavigationInfosAndADinit getInstance() {
        if (null == mNavigationInfosAndADinit) {
            mNavigationInfosAndADinit = new NavigationInfosAndADinit();
        }
        return mNavigationInfosAndADinit;
    }

    private NavigationInfosAndADinit() {
        init();
    }

    private void init() {
        String url = getUrl();
        Log.e("NavigationInfos", "url == " + url);
        AsyncNetClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                if (null != content) {
                    // NavigationInfosAndADinit.this names the outer instance, because a bare this
                    // inside the handler would be the anonymous AsyncHttpResponseHandler.
                    NavigationInfosAndADinit.this.getContent(content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // No retry follows, and since the instance is already stored, later getInstance
                // calls will not repeat the request.
                error.printStackTrace();
            }
        });
    }

    protected void getContent(String content) {

    }

    private String getUrl() {
        String url = "http://m.app.example/mobile/apps/appInit_appid-" + PrivetixApplication.appid + ".html";
        return url;
    }
}
