/*
 * Handles the response to PrivetixApplication's guide-file request. A non-empty body is split on a
 * literal "|" and replaces the shared videoSourceSwitchArray that applyVideoSourceSwitch reads,
 * while an empty body leaves the previous array in place.
 */
package com.privetix.android.base;

import android.text.TextUtils;

import com.privetix.android.util.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class VideoSourceResponseHandler extends AsyncHttpResponseHandler {

    final PrivetixApplication application;

    VideoSourceResponseHandler(PrivetixApplication application) {
        this.application = application;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        if (!TextUtils.isEmpty(responseBody)) {
            PrivetixApplication.videoSourceSwitchArray = responseBody.split("\\|");
            Logger.warn("PrivetixApplication", "PrivetixApplication.videoSourceSwitchArray == "
                    + responseBody);
        }
    }
}
