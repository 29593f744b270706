package com.privetix.android.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Turns the response into the activity's submitted flag and a toast, posted to the UI thread.
 */
class ComplainResponseHandler extends AsyncHttpResponseHandler {

    final ComplainActivity2 activity;

    ComplainResponseHandler(ComplainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        super.onSuccess(statusCode, headers, content);

        // 处理提交结果
        if (content != null) {
            // Counts as success whenever the text contains both "code" and "0" anywhere.
            if (content.contains("code") && content.contains("0")) {
                activity.submitted = true;
                activity.runOnUiThread(new SuccessToastRunnable(this));
            } else {
				activity.submitted = false;
				activity.runOnUiThread(new FailureToastRunnable(this));
            }
        }

    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        // 提交失败
        activity.submitted = false;
        activity.runOnUiThread(new ErrorToastRunnable(this));
    }

}
