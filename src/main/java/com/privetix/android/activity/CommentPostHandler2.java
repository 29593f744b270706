/*
 * Handles the reply to posting a comment or a reply on a video. On code 0 it shows a success
 * toast, inserts the returned comment at the top of the activity's commentList and resets the
 * input box to its plain-comment state. When UmengCountUtils.isReleased is set it also records an
 * analytics event. Any other code shows the server's "msg" text. Whether the post counts as a
 * reply depends only on replyToId being non-empty.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailListViewAdapter3;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CommentPostHandler2 extends AsyncHttpResponseHandler {
  final VideoDetailActivity activity;
  final String replyToId;
  final Context context;
  final VideoDetailListViewAdapter3 adapter;
  final String videoId;
  final String videoTitle;

  CommentPostHandler2(VideoDetailActivity activity, String replyToId, Context context, VideoDetailListViewAdapter3 adapter, String videoId, String videoTitle) {
    this.activity = activity;
    this.replyToId = replyToId;
    this.context = context;
    this.adapter = adapter;
    this.videoId = videoId;
    this.videoTitle = videoTitle;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, String content) {
    super.onSuccess(statusCode, headers, content);
    Logger.debug("VideoDetailActivity", content);
    // An empty body ends handling with no message, and the typed text stays in the box.
    if (TextUtils.isEmpty(content)) return;
    try {
      JSONObject jsonObj = new JSONObject(content);
      // A missing "code" reads as -1 and goes to the server-message branch.
      int code = jsonObj.optInt("code", -1);
      if (code == 0) {
        if (TextUtils.isEmpty(this.replyToId)) {
          Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_comment_success), Toast.LENGTH_SHORT).show();
        } else {
          // A reply also clears the adapter's checked comment before the reply toast is shown.
          this.adapter.clearCheckedComment();
          Toast.makeText(this.context, this.activity.getString(R.string.video_detail_activity_reply_success), Toast.LENGTH_SHORT).show();
        }
        CommentInfo commentInfo = new CommentInfo(jsonObj.optJSONObject("data"));
        // Index 0 places the new comment first, ahead of the comments already loaded by the list
        // request.
        this.activity.commentList.add(0, commentInfo);
        this.activity.commentEdit.setText("");
        // Hint and button label go back to the same plain-comment strings that ReplyCheckListener
        // restores when a comment is unchecked.
        this.activity.commentEdit.setHint(this.activity.getString(R.string.video_detail_activity_comment_hint));
        this.activity.commentButton.setText(this.activity.getString(R.string.video_detail_activity_btn_comment));
        // The analytics block has its own catch for any exception, for example a null
        // PrivetixApplication.loginUserInfo failing on the bid read. A failed event therefore
        // never undoes the success steps above.
        try {
          if (UmengCountUtils.isReleased) {
            HashMap<String, String> params = new HashMap<>();
            params.put("video_id", this.videoId);
            params.put("video_title", this.videoTitle);
            params.put("bid", PrivetixApplication.loginUserInfo.bid);
            params.put("divice_id", DeviceUtil.getDeviceId(this.activity));
            com.umeng.analytics.MobclickAgent.onEvent(this.activity, "COMMENT", params);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        Toast.makeText(this.context, jsonObj.optString("msg"), Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(Throwable arg0, String arg1) {
    // A network failure only reaches the base handler: no toast is shown and the text stays in the
    // box.
    super.onFailure(arg0, arg1);
  }
}
