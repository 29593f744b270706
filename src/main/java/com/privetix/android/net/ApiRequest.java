/*
 * Fetches a paged url through HttpClient2, sending the page number as a "page" query parameter.
 * onStart resets to page 1 and onStop asks for the next page. Responses travel through
 * FirstPageHandler or NextPageHandler to the DataLoaderListener registered with setCallback.
 */
package com.privetix.android.net;

import org.apache.http.Header;

import com.privetix.android.data2.LoadListener;
import com.privetix.android.util.Logger;
import com.loopj.android.http.RequestParams;

public class ApiRequest implements LoadListener {

    private static final String TAG = "PageFetcher";
    /**
     * Starts at 1, so an onStop called before any onStart requests page 2.
     */
    private int page = 1;
    private String url;

    public ApiRequest(String url) {

        this.url = url;
    }

    public void setUrl(String url) {

        this.url = url;
    }

    @Override
    public void onStart() {
        // Reset so that a restart after several pages begins again at page 1.
        page = 1;

        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        Logger.log(TAG, HttpClient2.getUrlWithParams(url, params));
        HttpClient2.get(url, params, new FirstPageHandler(this));
    }

    @Override
    public void onStop() {
        // Incremented before the request is sent, and never rolled back if the request fails.
        page ++;

        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        Logger.log(TAG, HttpClient2.getUrlWithParams(url, params));
        HttpClient2.get(url, params, new NextPageHandler(this));
    }

    /**
     * May be null; the handlers then drop the response.
     */
    DataLoaderListener callback;

    public void setCallback(DataLoaderListener callback) {

        this.callback = callback;
    }

    public interface DataLoaderListener {

        public void onSuccess(int statusCode, Header[] headers, String response);

        public void onFailure(Throwable throwable, String errorResponse);
    }

}
