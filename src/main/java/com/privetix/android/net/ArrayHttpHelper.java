/*
 * Builds paged request urls from a base url and fetches them through HttpClient2, using the two
 * StateListener methods as triggers. setChecked restarts at page 1 and setExpanded moves one page
 * forward, and in both the boolean argument picks the path form or the query form. Responses reach
 * ArrayResponseCallback through ArrayStartHandler for the first page and through ArrayStopHandler
 * for later pages. The page counter is the only state the two methods share.
 */
package com.privetix.android.net;

import android.content.Context;

import org.apache.http.Header;

import com.privetix.android.data2.StateListener;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;

/**
 * Appends the page and app version to the base url, either as a path
 * ("_page-N_appver-aX.html") or as query parameters.
 */
public class ArrayHttpHelper implements StateListener {

    private static final String TAG = "PageFetcher";
    private int page = 1;

    private String baseUrl;
    /**
     * Used only to read the app version name for each url.
     */
    private Context context;

    public ArrayHttpHelper(Context c, String url) {
        context = c;
        baseUrl = url;
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    @Override
    public void setChecked(boolean checked) {

        StringBuilder builder = new StringBuilder(baseUrl);
        page = 1;
        if (checked) {
            builder.append("_")
                    .append("page")
                    .append("-")
                    .append(page)
                    .append("_")
                    .append("appver")
                    .append("-")
                    .append("a")
                    .append(DeviceUtil.getVersionName(context))
                    .append(".html");
        } else {
            builder.append("&")
                    .append("page")
                    .append("=")
                    .append(page)
                    .append("&")
                    .append("appver")
                    .append("=")
                    .append("a")
                    .append(DeviceUtil.getVersionName(context));
        }

        String url = builder.toString();
        // With null params the url is logged as built.
        Logger.log(TAG, HttpClient2.getUrlWithParams(url, null));
        HttpClient2.get(url, null, new ArrayStartHandler(this));
    }

    @Override
    public void setExpanded(boolean expanded) {

        // Incremented before the url is built, so the first call after setChecked fetches page 2.
        // A failed request still leaves the counter advanced.
        page++;
        StringBuilder builder = new StringBuilder(baseUrl);

        if (expanded) {
            builder.append("_")
                    .append("page")
                    .append("-")
                    .append(page)
                    .append("_")
                    .append("appver")
                    .append("-")
                    .append("a")
                    .append(DeviceUtil.getVersionName(context))
                    .append(".html");
        } else {
            builder.append("&")
                    .append("page")
                    .append("=")
                    .append(page)
                    .append("&")
                    .append("appver")
                    .append("=")
                    .append("a")
                    .append(DeviceUtil.getVersionName(context));
        }

        String url = builder.toString();
        Logger.log(TAG, HttpClient2.getUrlWithParams(url, null));
        HttpClient2.get(url, null, new ArrayStopHandler(this));
    }

    /**
     * May be null; both handlers check it before forwarding a response.
     */
    ArrayResponseCallback callback;

    public void setCallback(ArrayResponseCallback callback) {

        this.callback = callback;
    }

    public interface ArrayResponseCallback {

        public void onSuccess(int statusCode, Header[] headers, String response);

        public void onFailure(Throwable throwable, String errorResponse);
    }


}
