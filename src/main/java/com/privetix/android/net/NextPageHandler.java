package com.privetix.android.net;

import com.c.a.a.e;

import org.apache.http.Header;

/**
 * Passes next-page results to the same callback FirstPageHandler uses, so the callback cannot tell
 * which request answered.
 */
class NextPageHandler extends e {

    final ApiRequest owner;

    NextPageHandler(ApiRequest owner) {

        this.owner = owner;
    }

    @Override
    public void a(int statusCode, Header[] headers, String response) {

        super.a(statusCode, headers, response);
        if (owner.callback != null) {
            owner.callback.onSuccess(statusCode, headers, response);
        }
    }

    @Override
    public void a(Throwable throwable, String errorResponse) {

        super.a(throwable, errorResponse);
        if (owner.callback != null) {
            owner.callback.onFailure(throwable, errorResponse);
        }
    }
}
