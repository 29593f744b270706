/*
 * Handles the reply to an add-to-paidan request and reports it through showPaidanResultDialog with
 * the logged-in user's bid. A true code gives the success string as the hint. Otherwise the
 * server's msg, cut before any markup, becomes the hint. Both callbacks re-enable the held view,
 * and a network failure shows the generic request-failure toast instead of a dialog.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.tools.HtmlFilter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class AddPaidanResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final VideoDetailActivity activity;
    final View view;
    final Context context;

    AddPaidanResponseHandler(VideoDetailActivity activity, Context context, View view) {
        super();
        this.activity = activity;
        this.context = context;
        this.view = view;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        if (!TextUtils.isEmpty(responseString)) {
            try {
                JSONObject json = new JSONObject(responseString);
                String hint;
                // optBoolean accepts true or the string "true" in any case; a numeric code such as
                // 0 or 1, or no code at all, reads as false and takes the failure branch.
                if (json.optBoolean("code")) {
                    hint = activity.getString(R.string.video_detail_activity_dialog_add_paidan_success);
                    this.activity.showPaidanResultDialog(this.context, PrivetixApplication.loginUserInfo.bid, hint, true);
                } else {
                    String content = json.optString("msg");
                    // Keep only the text in front of any markup
                    int index = content.indexOf("<");
                    // Example: msg "Full<br/>x" gives index 4, so only "Full" goes through
                    // Html2Text; a msg without "<" is used unchanged.
                    if (index != -1) {
                        hint = HtmlFilter.Html2Text(content.substring(0, index));
                    } else {
                        hint = content;
                    }
                    this.activity.showPaidanResultDialog(this.context, PrivetixApplication.loginUserInfo.bid, hint, false);
                }
            } catch (JSONException e) {
                // A parse error opens no dialog, but the view is still re-enabled after the block.
                e.printStackTrace();
            }
        }
        this.view.setEnabled(true);
    }

    @Override
    public void onFailure(Throwable arg0, String arg1) {
        super.onFailure(arg0, arg1);
        Toast.makeText(this.context, activity.getString(R.string.network_request_fail), Toast.LENGTH_SHORT).show();
        this.view.setEnabled(true);
    }
}
