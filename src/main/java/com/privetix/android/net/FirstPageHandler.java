package com.privetix.android.net;

import com.c.a.a.e;

import org.apache.http.Header;

/**
 * Passes first-page results to the owner's callback as read at response time. With no callback
 * set, the result is dropped.
 */
class FirstPageHandler extends e {

    final ApiRequest owner;

    FirstPageHandler(ApiRequest owner) {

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
