/*
 * Handles the server's reply after LiveShowActivity sends a comment or a reply. On a success code
 * it shows a toast, puts the returned comment at the top of the activity's commentList, and
 * returns the input box and send button to plain comment mode. An empty replyId marks a plain
 * comment. Any other replyId marks a reply, and only then is the adapter's reply selection
 * cleared. A non-zero code shows the server's own message instead.
 */
package com.privetix.android.activity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.CommentListView;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CommentPostHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final LiveShowActivity activity;
    final String replyId;
    final Context context;
    final CommentListView adapter;

    CommentPostHandler(LiveShowActivity activity, String replyId,
            Context context, CommentListView adapter) {
        this.activity = activity;
        this.replyId = replyId;
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
            String response) {
        super.onSuccess(statusCode, headers, response);
        Logger.log("VideoDetailActivity", response);
        // An empty or null body is ignored entirely: nothing is parsed and no toast appears.
        boolean isInvalidData = TextUtils.isEmpty(response);
        try {
            if (!isInvalidData) {
                JSONObject responseJson = new JSONObject(response);
                // A missing "code" key yields -1, which falls into the error branch below.
                int code = responseJson.optInt("code", -1);
                if (code == 0) {
                    if (TextUtils.isEmpty(replyId)) {
                        Toast.makeText(context,
                                activity.getString(R.string.video_detail_activity_comment_success),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        adapter.clearReplyChecked();
                        Toast.makeText(context, activity.getString(R.string.video_detail_activity_reply_success), Toast.LENGTH_SHORT).show();
                    }
                    // optJSONObject gives null when "data" is absent or is not an object.
                    // Inserting at index 0 puts the new entry ahead of the comments already
                    // loaded.
                    CommentInfo info = new CommentInfo(
                            responseJson.optJSONObject("data"));
                    activity.commentList.add(0, info);
                    activity.commentInput.setText("");
                    activity.commentInput.setHint(activity
                            .getString(R.string.video_detail_activity_comment_hint));
                    activity.sendButton.setText(activity
                            .getString(R.string.video_detail_activity_btn_comment));
                } else {
                    // Shows the server-supplied text for any code other than 0.
                    Toast.makeText(context, responseJson.optString("msg"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            // A malformed body is only printed, and the list and input stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing to the library's default failure handling, so a network failure leaves the
     * input and list untouched.
     */
    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
    }
}
