/*
 * Passes each later-page response from ArrayHttpHelper.setExpanded to the owner's callback, after
 * the library's own handling, and drops it when no callback is set.
 */
package com.privetix.android.net;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class ArrayStopHandler extends AsyncHttpResponseHandler {

    final ArrayHttpHelper owner;

    ArrayStopHandler(ArrayHttpHelper owner) {

        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {

        super.onSuccess(statusCode, headers, response);
        // The callback is read when the response arrives rather than when the request was sent, so
        // a callback replaced in the meantime receives it.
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
