/*
 * A static wrapper around one shared AsyncHttpClient, so every request, cookie store and timeout
 * goes through the same client and a setting made by one caller applies to all. The static methods
 * need no instance; the timeout is set only when an instance is constructed or setTimeout is
 * called. getAtoken reads three cookies from that client's store and hashes them into a token
 * string.
 */
package com.privetix.android.http;

import android.content.Context;

import com.privetix.android.tools.MD5;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncNetClient {
    // The following are the supported content types

	public static final String[] CONTENT_TYPES = new String[] { "image/png",
			"image/jpeg", "image/gif", "text/html" };

    /**
     * One client per loaded class, shared by all callers of the static methods.
     */
    private static AsyncHttpClient mClient = new AsyncHttpClient();

    public AsyncNetClient() {
        // 10 * 1000 = 10,000 ms, applied to the shared client, so constructing any instance resets
        // the timeout for everyone.
        setTimeout(10 * 1000);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        mClient.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        mClient.post(url, params, responseHandler);
    }

    public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
        mClient.delete(url, responseHandler);
    }

    public static void cancel(Context mContext, boolean mayInterruptIfRunning){
        mClient.cancelRequests(mContext, mayInterruptIfRunning);
    }

    public static void setCookieStore(CookieStore cookieStore){
        mClient.setCookieStore(cookieStore);
    }

    public static HttpClient getHttpClient() {
        return mClient.getHttpClient();
    }

    public static List<Cookie> getCookies(){
        // The cast requires the client's underlying HttpClient to be a DefaultHttpClient. Cookies
        // come from whatever store it holds, which setCookieStore replaces.
        DefaultHttpClient httpClient = (DefaultHttpClient)getHttpClient();
        CookieStore cookieStore = httpClient.getCookieStore();
        return cookieStore.getCookies();
    }

    public static void setTimeout(int timeout) {
        mClient.setTimeout(timeout);
    }

    public static String getUrlWithQueryString(String url, RequestParams params) {
        return AsyncHttpClient.getUrlWithQueryString(false, url, params);
    }

    public static String getAtoken() {
        String tempB = "";
        String tempT = "";
        String tempAt = "";

        List<Cookie> list = getCookies();
        for (Cookie c : list) {
            String name = c.getName().trim();
            if ("b".equals(name)) {
                tempB = c.getValue();
            } else if ("at".equals(name)) {
                tempAt = c.getValue();
            } else if ("t".equals(name)) {
                tempT = c.getValue();
            } else {
                continue;
            }
        }

        String atoken = tempB + tempAt + tempT + "YOUR_ATOKEN_SALT";
        atoken = MD5.getMD5(atoken.getBytes());
        atoken += "@V2";

        return atoken;
    }
}
