/*
 * Passes each non-null successful response body to its NavigationInfos through onResponse; a
 * failure only prints the stack trace.
 */
package com.privetix.android.entity;

import org.apache.http.Header;

class NavigationHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    final NavigationInfos navigation;

    NavigationHandler(NavigationInfos navigation) {

        this.navigation = navigation;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {

        super.onSuccess(statusCode, headers, response);
        // A null body is dropped, so onResponse is never called with null.
        if (response != null) {
            navigation.onResponse(response);
        }
    }

    @Override
    public void onFailure(Throwable throwable, String errorResponse) {

        super.onFailure(throwable, errorResponse);
        throwable.printStackTrace();
    }
}
