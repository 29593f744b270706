/*
 * Wraps one static AsyncHttpClient that all the static methods share, so the cookie store, the
 * timeout and any pending requests are common to every caller. It also builds a token from the
 * "b", "at" and "t" cookies held by that client.
 */
package com.privetix.android.net;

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

/**
 * Static wrapper around one shared asynchronous HTTP client.
 */
public class HttpClient2 {

    public static final String ACCEPTED_TYPES[] = { "image/png", "image/jpeg", "image/gif", "text/html" };

    /**
     * Created when the class loads; setCookieStore and setTimeout change it for all callers.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    // 10 sec Timeout
    public HttpClient2() {

        // Constructing any HttpClient2 changes the timeout of the shared client for every caller.
        setTimeout(10000);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        client.post(url, params, responseHandler);
    }

    /**
     * Sends an HTTP DELETE on the shared client.
     */
    public static void request(String url, AsyncHttpResponseHandler responseHandler) {
        client.delete(url, responseHandler);
    }

    public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        client.cancelRequests(context, mayInterruptIfRunning);
    }

    public static void setCookieStore(CookieStore cookieStore) {

        client.setCookieStore(cookieStore);
    }

    public static HttpClient getHttpClient() {
        return client.getHttpClient();
    }

    public static List<Cookie> getCookies() {
        // The cast requires the underlying client to be a DefaultHttpClient; any other type throws
        // ClassCastException.
        return ((DefaultHttpClient)getHttpClient()).getCookieStore().getCookies();
    }

    public static void setTimeout(int timeout) {
        client.setTimeout(timeout);
    }

    public static String getUrlWithParams(String url, RequestParams params) {
        // Builds the full url with params as a query string; in this code it is used for logging.
        return AsyncHttpClient.getUrlWithQueryString(false, url, params);
    }

    // Token derived from the "b", "at" and "t" login cookies.
    public static String buildAuthToken() {

        // A missing cookie contributes "", so a token is produced either way. A later cookie with
        // the same name overwrites an earlier one, and names are trimmed while values are not.
        String b = "";
        String at = "";
        String t = "";
        for (Cookie cookie : getCookies()) {
            String name = cookie.getName().trim();
            if ("b".equals(name)) {
                b = cookie.getValue();
            } else if ("at".equals(name)) {
                at = cookie.getValue();
            } else if ("t".equals(name)) {
                t = cookie.getValue();
            }
        }

        // The order b, at, t, then the constant suffix, decides the hash. The bytes use the
        // platform default charset, and "@V2" is appended to the MD5.getMD5 result.
        String raw = b + at + t + "TOKEN_SALT_PLACEHOLDER";

        String token = MD5.getMD5(raw.getBytes()) + "@V2";
        return  token;
    }
}
