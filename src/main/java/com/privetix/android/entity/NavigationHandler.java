package com.privetix.android.entity;

import org.apache.http.Header;

class NavigationHandler extends com.c.a.a.e {

    final NavigationInfos navigation;

    NavigationHandler(NavigationInfos navigation) {

        this.navigation = navigation;
    }

    @Override
    public void a(int statusCode, Header[] headers, String response) {

        super.a(statusCode, headers, response);
        // A null body is dropped, so onResponse only ever gets a string.
        if (response != null) {
            navigation.onResponse(response);
        }
    }

    @Override
    public void a(Throwable throwable, String errorResponse) {

        super.a(throwable, errorResponse);
        // A failure is only printed and the request is not retried.
        throwable.printStackTrace();
    }
}
