package com.privetix.android.activity;

import android.view.View;

import com.privetix.android.tools.thirdParty.AdControler;

import org.apache.http.Header;

/**
 * Handles the app-init reply for the splash. With tabs (and chouti) parsed it hides the tip and
 * goes on to main; a reply without them sends state, and no reply or a failure sends 1.
 */
class InitResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    final PrivetixSplashActivity activity;
    final int state;

    InitResponseHandler(PrivetixSplashActivity activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        super.onSuccess(statusCode, headers, content);
        if (content == null) {
            activity.messageHandler.sendEmptyMessage(1);
        } else {
            AdControler.getInstance().getContent(content);
            if (activity.isInitDataReady()) {
                activity.tipView.setVisibility(View.GONE);
                activity.goToMainIfReady();
            } else {
                activity.messageHandler.sendEmptyMessage(state);
            }
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        activity.messageHandler.sendEmptyMessage(1);
    }
}
