/*
 * Handles the reply to a complaint submission from the async HTTP client. It records the outcome
 * in the activity's submitted flag and posts the matching toast runnable to the UI thread, where
 * toasts and view changes must run.
 */
package com.privetix.android.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ComplainResponseHandler extends AsyncHttpResponseHandler {

    final ComplainActivity2 activity;

    ComplainResponseHandler(ComplainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        // A null body skips the whole branch below, so submitted keeps its old value and no toast
        // appears.
        super.onSuccess(statusCode, headers, content);

        // 处理提交结果
        if (content != null) {
            // Counts as success only when the reply's "code" is 0; another code or a reply that
            // is not JSON is a failure.
            int code = -1;
            try {
                // optInt falls back to -1 when "code" is missing, so a JSON reply without that key
                // also counts as a failure.
                code = new JSONObject(content).optInt("code", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (code == 0) {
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
        // A transport failure shows the same message as a non-zero code, through
        // ErrorToastRunnable.
        activity.runOnUiThread(new ErrorToastRunnable(this));
    }

}
