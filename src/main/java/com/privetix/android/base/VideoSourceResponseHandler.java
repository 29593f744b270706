package com.privetix.android.base;

import android.text.TextUtils;

import com.privetix.android.util.Logger;
import com.c.a.a.e;

import org.apache.http.Header;

class VideoSourceResponseHandler extends e {

    final PrivetixApplication application;

    VideoSourceResponseHandler(PrivetixApplication application) {
        this.application = application;
    }

    @Override
    public void a(int statusCode, Header[] headers, String responseBody) {
        super.a(statusCode, headers, responseBody);
        if (!TextUtils.isEmpty(responseBody)) {
            PrivetixApplication.videoSourceSwitchArray = responseBody.split("\\|");
            Logger.warn("PrivetixApplication", "PrivetixApplication.videoSourceSwitchArray == "
                    + responseBody);
        }
    }
}
