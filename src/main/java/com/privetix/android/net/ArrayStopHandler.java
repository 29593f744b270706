package com.privetix.android.net;

import com.c.a.a.e;

import org.apache.http.Header;

/**
 * Passes the next-page response to the same callback ArrayStartHandler uses, so both arrive
 * through one interface.
 */
class ArrayStopHandler extends e {

    final ArrayHttpHelper owner;

    ArrayStopHandler(ArrayHttpHelper owner) {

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
