/*
 * Pages through a listing by sending the page number as a "page" query parameter, leaving mBaseUrl
 * unchanged. fetch requests page 1 and more requests the next one. Each call logs the full URL and
 * sends a GET through AsyncNetClient, passing the result to the single registered handler.
 */
package com.privetix.android.http;

import com.privetix.android.data.Fetchable;
import com.privetix.android.util.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class PageFetcher implements Fetchable {
    private static final String TAG = "PageFetcher";
    private String mBaseUrl;
    /**
     * Shared by fetch and more: fetch resets it to 1, and more raises it before sending, even if
     * the earlier page failed.
     */
    private int page = 1;

    public PageFetcher(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }
    public void setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    @Override
    public void fetch() {
        page = 1;
        RequestParams params = new RequestParams();
        // The page goes out as a query parameter, so mBaseUrl itself is never modified.
        params.put("page", String.valueOf(page));
        // Logs only; for base "list" and page 1 this is "list?page=1".
        Logger.i(TAG, AsyncNetClient.getUrlWithQueryString(mBaseUrl, params));
        AsyncNetClient.get(mBaseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                if (mFetcherResponseHandler != null) mFetcherResponseHandler.onSuccess(statusCode, headers, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (mFetcherResponseHandler != null) mFetcherResponseHandler.onFailure(error, content);
            }
        });
    }

    @Override
    public void more() {
        // Example: after fetch, the first more() sends page=2 and the next sends page=3.
        page++;
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        Logger.i(TAG, AsyncNetClient.getUrlWithQueryString(mBaseUrl, params));
        AsyncNetClient.get(mBaseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                if (mFetcherResponseHandler != null) mFetcherResponseHandler.onSuccess(statusCode, headers, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (mFetcherResponseHandler != null) mFetcherResponseHandler.onFailure(error, content);
            }
        });

    }

    /**
     * At most one handler; a later registerObserver call replaces it, and with none registered,
     * responses are discarded.
     */
    private FetcherResponseHandler mFetcherResponseHandler;

    public void registerObserver(FetcherResponseHandler fetcherResponseHandler) {
        mFetcherResponseHandler = fetcherResponseHandler;
    }

    public interface FetcherResponseHandler {
        public void onSuccess(int statusCode, Header[] headers, String content);

        public void onFailure(Throwable error, String content);
    }
}
