/*
 * Fetches a paged url through HttpClient2 by rewriting its "_page-N.html" suffix. onStart goes
 * back to page 1 and onStop moves to the next page, and the url field is overwritten in place each
 * time. Responses reach the LoadCallback set with setCallback, through StartResponseHandler or
 * StopResponseHandler.
 */
package com.privetix.android.net;

import org.apache.http.Header;

import com.privetix.android.data2.LoadListener;

public class HttpHelper implements LoadListener {

    private int page = 1;

    private String url;

    public HttpHelper(String url) {

        this.url = url;
    }

    public void setUrl(String url) {

        this.url = url;
    }

    @Override
    public void onStart() {

        page = 1;
        buildPageUrl();
        HttpClient2.get(url, null, new StartResponseHandler(this));
    }

    @Override
    public void onStop() {

        // Incremented before the url is rebuilt, and not rolled back if the request fails.
        page ++;
        buildPageUrl();
        HttpClient2.get(url, null, new StopResponseHandler(this));
    }

    // Replaces the "_page-N.html" suffix with the current page.
    private void buildPageUrl() {
        try {
            // Example: ".../list_page-3.html" with page 4 becomes ".../list_page-4.html". A url
            // without "_page-" makes substring throw and is replaced by "err", which has no
            // "_page-" either, so later calls give "err" again.
            url = url.substring(0, url.lastIndexOf("_page-"));
            url += "_page-" + page + ".html";
        } catch (StringIndexOutOfBoundsException e1) {
            url = "err";
            e1.printStackTrace();
        } catch (Exception e) {
            url = "err";
            e.printStackTrace();
        }
    }

    /**
     * May be null; the handlers then drop the response.
     */
    LoadCallback callback;
    public void setCallback(LoadCallback callback) {

        this.callback = callback;
    }

    public interface LoadCallback {
        public void onSuccess(int statusCode, Header[] headers, String response);

        public void onFailure(Throwable throwable, String errorResponse);
    }
}
