/*
 * Applies the result of sending a reward of the stored amount. On code 0 it lowers the locally
 * cached balance by that amount, passes the amount to adapter.addReward and shows a success toast
 * whose wording depends on payContinue. It also puts any returned comment at the front of
 * commentList when that list already has entries. Other codes show the server's msg as the toast,
 * and a network failure shows the send-reward failure string.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailListViewAdapter3;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class RewardSuccessHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final String amount;
    final VideoDetailActivity activity;
    final VideoDetailListViewAdapter3 adapter;
    final Context context;

    RewardSuccessHandler(VideoDetailActivity activity, String str, VideoDetailListViewAdapter3 adapter, Context context) {
        super();
        this.activity = activity;
        this.amount = str;
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        Logger.log("VideoDetailActivity", responseString);
        if (!TextUtils.isEmpty(responseString)) {
            try {
                JSONObject json = new JSONObject(responseString);
                int responseCode = json.optInt("code", -1);
                boolean payContinue = json.optBoolean("payContinue");
                JSONObject commentObj;
                if (responseCode == 0) {
                    // Balance and amount are parsed as integers and the difference is stored back
                    // as a string: a balance of "500" and an amount of "100" leave "400".
                    PrivetixApplication.userExtraInfo.balance = String.valueOf(Integer.valueOf(PrivetixApplication.userExtraInfo.balance).intValue() - Integer.valueOf(this.amount).intValue());
                    this.adapter.addReward(Integer.valueOf(this.amount).intValue());
                    // payContinue defaults to false when absent, which selects the shorter success
                    // message.
                    if (payContinue) {
                        Toast.makeText(this.context, "成功打赏" + this.amount + "金币，你已成为作者的铁粉！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this.context, "成功打赏" + this.amount + "金币！", Toast.LENGTH_SHORT).show();
                    }
                    commentObj = json.optJSONObject("comment");
                    // The returned comment is inserted at index 0 only when comments are already
                    // loaded and the reply includes a comment object.
                    if (this.activity.commentList.size() > 0 && commentObj != null) {
                        CommentInfo commentInfo = new CommentInfo(commentObj);
                        this.activity.commentList.add(0, commentInfo);
                        return;
                    }
                    return;
                }
                // For a non-zero code the toast text comes straight from msg; an absent msg gives
                // a toast with an empty string.
                String msg = json.optString("msg");
                Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Throwable arg0, String arg1) {
        super.onFailure(arg0, arg1);
        Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_send_reward_fail), Toast.LENGTH_SHORT).show();
    }
}
