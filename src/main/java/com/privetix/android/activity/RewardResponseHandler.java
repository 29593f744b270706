/*
 * Handles the reply fetched before the reward dialog opens. A code of 0 opens showRewardDialog
 * with the returned money as the balance, the club flag, the current video's id and bid, and the
 * list's adapter. Any other code, like a network failure, shows the get-reward failure toast. Both
 * callbacks end by re-enabling the held view.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailListViewAdapter3;
import com.privetix.android.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class RewardResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final VideoDetailActivity activity;
    final View view;
    final Context context;

    RewardResponseHandler(VideoDetailActivity activity, Context context, View view) {
        super();
        this.activity = activity;
        this.context = context;
        this.view = view;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        if (!TextUtils.isEmpty(responseString)) {
            Logger.log("VideoDetailActivity", responseString);
            try {
                JSONObject json = new JSONObject(responseString);
                // A missing code defaults to -1 and so counts as failure.
                int responseCode = json.optInt("code", -1);
                if (responseCode == 0) {
                    // money is read as a string, so a numeric value such as 120 is passed on as
                    // "120".
                    String balance = json.optJSONObject("data").optString("money");
                    // club defaults to 0 when absent and is passed on as isLago.
                    int isLago = json.optInt("club");
                    VideoDetailActivity videoDetailActivity = this.activity;
                    Context context = this.context;
                    videoDetailActivity.showRewardDialog(context, balance, this.activity.videoInfo.id, this.activity.videoInfo.bid, (VideoDetailListViewAdapter3) this.activity.listView.getAdapter(), isLago);
                } else {
                    Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_get_reward_fail), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A parse error only logs the stack trace; no toast is shown, but the view is
                // still re-enabled after the block.
                e.printStackTrace();
            }
        }
        this.view.setEnabled(true);
    }

    @Override
    public void onFailure(Throwable arg0, String arg1) {
        super.onFailure(arg0, arg1);
        Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_get_reward_fail), Toast.LENGTH_SHORT).show();
        this.view.setEnabled(true);
    }
}
