/*
 * Passes the page 1 response from HttpHelper.onStart to the owner's LoadCallback, after the
 * library's own handling, and drops it when no callback is set.
 */
package com.privetix.android.net;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class StartResponseHandler extends AsyncHttpResponseHandler {

    final HttpHelper owner;

    StartResponseHandler(HttpHelper owner) {

        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {

        super.onSuccess(statusCode, headers, response);
        // The callback is read when the response arrives, so for LiveShowFragment this is its
        // AwardsRequestCallback, attached in onCreate.
        if (owner.callback != null) {
            owner.callback.onSuccess(statusCode, headers, response);
        }
    }

    @Override
    public void onFailure(Throwable throwable, String errorResponse) {

        super.onFailure(throwable, errorResponse);
        if (owner.callback != null) {
            owner.callback.onFailure(throwable, errorResponse);
        }
    }
}
