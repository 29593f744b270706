/*
 * Handles the server reply to an add-idol request. A parsed code of 0 or 8401 opens the add-idol
 * dialog and passes it that code. Any other code, an unparsable body or a network failure shows
 * the failure toast. Every path through either callback ends by re-enabling the button passed in.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.util.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class AddIdolResponseHandler2 extends AsyncHttpResponseHandler {
  final VideoDetailActivity2 activity;
  final Context context;
  final String videoId;
  final String videoTitle;
  final View button;

  AddIdolResponseHandler2(VideoDetailActivity2 activity, Context context, String videoId, String videoTitle, View view) {
    this.activity = activity;
    this.context = context;
    this.videoId = videoId;
    this.videoTitle = videoTitle;
    this.button = view;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, String content) {
    super.onSuccess(statusCode, headers, content);
    Logger.debug("VideoDetailActivity2", content);
    if (!TextUtils.isEmpty(content))
      try {
        JSONObject jsonObj = new JSONObject(content);
        // A missing "code" field reads as -2, which falls into the failure branch.
        int code = jsonObj.optInt("code", -2);
        if ((code == 0) || (code == 8401))
          this.activity.showAddIdolDialog(this.context, this.videoId, this.videoTitle, code);
        else {
          Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_add_idol_fail), Toast.LENGTH_SHORT).show();
        }
      } catch (JSONException e) {
        e.printStackTrace();
        Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_add_idol_fail), Toast.LENGTH_SHORT).show();
      }
    // Runs even when the body is empty. In that case no message is shown, but the button still
    // becomes usable again.
    this.button.setEnabled(true);
  }

  @Override
  public void onFailure(Throwable arg0, String arg1) {
    super.onFailure(arg0, arg1);
    Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_add_idol_fail), Toast.LENGTH_SHORT).show();
    this.button.setEnabled(true);
  }
}
