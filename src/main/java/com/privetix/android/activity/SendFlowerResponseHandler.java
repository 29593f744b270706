/*
 * Reports the result of a flower gift. Code 0 passes the returned flower_add count to
 * adapter.addFlowers and shows a success toast built around targetName. Codes 7500, 7501, 7505 and
 * 7506 each have their own failure string. Any other code, a parse error or a network failure
 * shows the generic send-flower failure string, and an empty body shows nothing.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailListViewAdapter3;
import com.privetix.android.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SendFlowerResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final VideoDetailListViewAdapter3 adapter;
    final VideoDetailActivity activity;
    final Context context;
    final String targetName;

    SendFlowerResponseHandler(VideoDetailActivity activity, VideoDetailListViewAdapter3 adapter, Context context, String str) {
        super();
        this.activity = activity;
        this.adapter = adapter;
        this.context = context;
        this.targetName = str;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        if (!TextUtils.isEmpty(responseString)) {
            Logger.log("VideoDetailActivity", responseString);
            try {
                JSONObject json = new JSONObject(responseString);
                // A missing code defaults to -1, which falls through to the generic failure
                // string.
                int responseCode = json.optInt("code", -1);
                if (responseCode == 0) {
                    // flower_add defaults to 0 when absent, so addFlowers(0) is still called and
                    // the success toast still shows.
                    int flowerAdd = json.optInt("flower_add");
                    // Integer.valueOf(...).intValue() boxes and unboxes the same int, so
                    // addFlowers receives flowerAdd unchanged.
                    this.adapter.addFlowers(Integer.valueOf(flowerAdd).intValue());
                    Toast.makeText(this.context, "成功赠送" + this.targetName + "朵鲜花", Toast.LENGTH_SHORT).show();
                } else if (responseCode == 7501) {
                    Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_send_flower_fail_7501), Toast.LENGTH_SHORT).show();
                } else if (responseCode == 7500) {
                    Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_send_flower_fail_7500), Toast.LENGTH_SHORT).show();
                } else if (responseCode == 7505) {
                    Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_send_flower_fail_7505), Toast.LENGTH_SHORT).show();
                } else if (responseCode == 7506) {
                    Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_send_flower_fail_7506), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_send_flower_fail_other), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_send_flower_fail_other), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(Throwable arg0, String arg1) {
        super.onFailure(arg0, arg1);
        Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_send_flower_fail_other), Toast.LENGTH_SHORT).show();
    }
}
