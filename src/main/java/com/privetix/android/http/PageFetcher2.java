/*
 * Builds each request URL from mBaseUrl plus a page number and the app version read through
 * DeviceManager, without changing mBaseUrl. The isHtmlUrl argument chooses a path form or a query
 * form. Example with base "list", page 1 and version "2.0": the path form is
 * "list_page-1_appver-a2.0.html", and the query form is "list&page=1&appver=a2.0". fetch sets the
 * page to 1 and more increments it; each result goes to the single registered handler.
 */
package com.privetix.android.http;

import android.content.Context;

import com.privetix.android.data.Fetchable2;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.DeviceManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class PageFetcher2 implements Fetchable2 {

	/**
	 * The log tag is the same as PageFetcher's, so log lines from both classes share it.
	 */
	private static final String TAG = "PageFetcher";
	private String mBaseUrl;
	private int page = 1;
	/**
	 * Used only to read the version name for each URL, and kept for the life of this object.
	 */
	private Context mContext;

	public PageFetcher2(Context context, String baseUrl) {
		mContext = context;
		this.mBaseUrl = baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.mBaseUrl = baseUrl;
	}

	@Override
	public void fetch(boolean isHtmlUrl) {
		StringBuilder urlBuilder = new StringBuilder(mBaseUrl);

		page = 1;
		if (isHtmlUrl) {
			urlBuilder.append("_").append("page").append("-").append(page).append("_").append("appver").append("-")
					.append("a").append(DeviceManager.getVersionName(mContext)).append(".html");
		} else {
			// Joins with "&" and no "?", so mBaseUrl must already hold a query string for these to
			// read as parameters.
			urlBuilder.append("&").append("page").append("=").append(page).append("&").append("appver").append("=")
					.append("a").append(DeviceManager.getVersionName(mContext));
		}
		String requestUrl = urlBuilder.toString();
		// With no params the logged URL is requestUrl as built.
		Logger.i(TAG, AsyncNetClient.getUrlWithQueryString(requestUrl, null));
		AsyncNetClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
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
	public void more(boolean isHtmlUrl) {
		// Increments before building, so the first more() after fetch asks for page 2 in either
		// URL form.
		page++;
		StringBuilder urlBuilder = new StringBuilder(mBaseUrl);
		if (isHtmlUrl) {
			urlBuilder.append("_").append("page").append("-").append(page).append("_").append("appver").append("-")
					.append("a").append(DeviceManager.getVersionName(mContext)).append(".html");
		} else {
			urlBuilder.append("&").append("page").append("=").append(page).append("&").append("appver").append("=")
					.append("a").append(DeviceManager.getVersionName(mContext));
		}
		String requestUrl = urlBuilder.toString();
		Logger.i(TAG, AsyncNetClient.getUrlWithQueryString(requestUrl, null));
		AsyncNetClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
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
	 * One handler at most; it is replaced on each registerObserver call, and when it is null,
	 * results are dropped.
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
