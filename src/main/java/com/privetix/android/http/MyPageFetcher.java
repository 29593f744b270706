/*
 * Pages through a listing whose page number is part of the URL path, in the form
 * "..._page-N.html". fetch sets the page to 1 and more increments it; both rewrite mBaseUrl in
 * place and then send a GET to it. Each result is passed to the one registered handler.
 */
package com.privetix.android.http;

import com.privetix.android.data.Fetchable;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 访问指定URL
 */
public class MyPageFetcher implements Fetchable {

    private String mBaseUrl;

    /**
     * Counts from 1. more() raises it before sending, so a failed or empty page still counts.
     */
    private int page = 1;


    public MyPageFetcher(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    @Override
    public void fetch() {
        page = 1;
        // Example: "list_page-3.html" becomes "list_page-1.html".
        updateUrl(); //把之前缓存的URL去掉_page-...这样的字符串,把后面又更新为第一页

        // No query parameters are sent; the page lives only in the rewritten path.
        AsyncNetClient.get(mBaseUrl, null, new AsyncHttpResponseHandler() {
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
        // Example: at page 3, "list_page-3.html" becomes "list_page-4.html" before the request.
        page++;
        updateUrl();

        AsyncNetClient.get(mBaseUrl, null, new AsyncHttpResponseHandler() {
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

    private void updateUrl() {
        try{
            // Cuts at the last "_page-". Without it, lastIndexOf gives -1, substring(0, -1)
            // throws, and mBaseUrl becomes "err". That URL then fails the same way on every later
            // call, because "err" holds no "_page-".
            mBaseUrl = mBaseUrl.substring(0, mBaseUrl.lastIndexOf("_page-"));
            mBaseUrl += "_page-" + page + ".html";
        }catch (StringIndexOutOfBoundsException e){
            mBaseUrl="err";
            e.printStackTrace();
        }catch (Exception e){
            mBaseUrl="err";
            e.printStackTrace();
        }

    }

    /**
     * Only one handler is kept; registering replaces the previous one, and while it is null,
     * responses are dropped.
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
