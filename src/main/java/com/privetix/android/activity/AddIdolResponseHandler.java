/*
 * Handles the reply to an add-idol request made for VideoDetailActivity. A JSON body whose code is
 * 0 or 8401 goes to showAddIdolResult with the stored idol id and name. Any other code, or a body
 * that fails to parse, shows the add-idol failure toast. Each callback ends by re-enabling the
 * view the handler holds.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class AddIdolResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final VideoDetailActivity activity;
    final Context context;
    final String idolId;
    final String idolName;
    final View view;

    AddIdolResponseHandler(VideoDetailActivity activity, Context context, String str, String str2, View view) {
        super();
        this.activity = activity;
        this.context = context;
        this.idolId = str;
        this.idolName = str2;
        this.view = view;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        Logger.log("VideoDetailActivity", responseString);
        // An empty or null body skips parsing and shows no toast; only the view is re-enabled
        // below.
        if (!TextUtils.isEmpty(responseString)) {
            try {
                // A missing or non-numeric code falls back to -2, which matches neither accepted
                // code and so takes the failure branch.
                int responseCode = new JSONObject(responseString).optInt("code", -2);
                if (responseCode == 0 || responseCode == 8401) {
                    this.activity.showAddIdolResult(this.context, this.idolId, this.idolName, responseCode);
                } else {
                    Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_add_idol_fail), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_add_idol_fail), Toast.LENGTH_SHORT).show();
            }
        }
        this.view.setEnabled(true);
    }

    @Override
    public void onFailure(Throwable arg0, String arg1) {
        super.onFailure(arg0, arg1);
        Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_add_idol_fail), Toast.LENGTH_SHORT).show();
        this.view.setEnabled(true);
    }
}
