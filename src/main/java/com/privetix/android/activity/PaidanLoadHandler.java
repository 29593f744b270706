/*
 * Handles the reply to a paidan list request and hands the id of the first entry with catalog 1 to
 * activity.addToPaidan, together with the bid and the view it carries. A network error, a non-zero
 * code, missing or empty data, no catalog-1 entry or bad JSON each show the get-paidan failure
 * toast. An empty body shows no toast.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.privetix.android.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PaidanLoadHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final String bid;
    final VideoDetailActivity activity;
    final View view;
    final Context context;

    PaidanLoadHandler(VideoDetailActivity activity, Context context, String str, View view) {
        super();
        this.activity = activity;
        this.context = context;
        this.bid = str;
        this.view = view;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        // An empty body, a failed or unusable reply, or a parse error re-enables the view in this
        // method; a reply passed on to addToPaidan leaves its state as it is.
        if (!TextUtils.isEmpty(responseString)) {
            try {
                JSONObject json = new JSONObject(responseString);
                // A missing or non-numeric code defaults to -1, so only an explicit 0 goes on to
                // read the data array.
                if (json.optInt("code", -1) == 0) {
                    JSONArray data = json.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        int i = 0;
                        // Stops at the first catalog-1 entry. If none matches, or data is absent
                        // or empty, the failure toast shows and the view is re-enabled.
                        while (i < data.length()) {
                            // getJSONObject throws if an element is not an object, which ends the
                            // search in the catch block even when a later entry would match.
                            JSONObject detailObj = data.getJSONObject(i);
                            // Example: for data [{catalog 2, id "a"}, {catalog 1, id "b"}] the
                            // loop skips index 0 and passes "b"; an entry without catalog counts
                            // as 0.
                            if (detailObj.optInt("catalog", 0) == 1) {
                                // A numeric id comes back in its string form; an absent id throws
                                // JSONException, which shows the failure toast instead of calling
                                // addToPaidan.
                                String uid = detailObj.getString("id");
                                activity.addToPaidan(this.context, uid, this.bid, this.view);
                                return;
                            }
                            i++;
                        }
                        Toast.makeText(this.context, activity.getString(R.string.video_detail_activity_get_paidan_fail), Toast.LENGTH_SHORT).show();
                        this.view.setEnabled(true);
                        return;
                    }
                    Toast.makeText(this.context, activity.getString(R.string.video_detail_activity_get_paidan_fail), Toast.LENGTH_SHORT).show();
                    this.view.setEnabled(true);
                    return;
                }
                Toast.makeText(this.context, activity.getString(R.string.video_detail_activity_get_paidan_fail), Toast.LENGTH_SHORT).show();
                this.view.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this.context, activity.getString(R.string.video_detail_activity_get_paidan_fail), Toast.LENGTH_SHORT).show();
                this.view.setEnabled(true);
            }
        } else {
            this.view.setEnabled(true);
        }
    }

    @Override
    public void onFailure(Throwable arg0, String arg1) {
        super.onFailure(arg0, arg1);
        Toast.makeText(this.context, activity.getString(R.string.video_detail_activity_get_paidan_fail), Toast.LENGTH_SHORT).show();
        this.view.setEnabled(true);
    }
}
