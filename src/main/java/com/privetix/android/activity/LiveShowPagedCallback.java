/*
 * Handles a page of comments for LiveShowActivity2 like the list callback of LiveShowActivity,
 * except that no footer is shown. Comments parsed from the "list" array are appended to
 * commentList. An empty page leads to the no-comments view or a no-more-data toast, depending on
 * loadState. Both callbacks end with loadState set to 4, so scrolling or the comment tab can
 * trigger the next load.
 */
package com.privetix.android.activity;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.net.ArrayHttpHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LiveShowPagedCallback implements ArrayHttpHelper.ArrayResponseCallback {
    final LiveShowActivity2 activity;

    LiveShowPagedCallback(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
            String content) {
        // Null or empty content skips straight to resetting loadState.
        if (content != null && !"".equals(content)) {
            JSONArray commentArray;
            try {
                JSONObject data = new JSONObject(content);
                // isNull is true both for an absent key and for an explicit JSON null.
                if (data.isNull("list")) {
                    commentArray = null;
                } else {
                    commentArray = data.getJSONArray("list");
                }
                // getJSONArray above throws if "list" is present but not an array, which leads to
                // the catch below.
                if (commentArray != null && commentArray.length() > 0) {
                    ArrayList<CommentInfo> detailInfo = activity
                            .parseCommentList(commentArray);
    
                    if (detailInfo != null && detailInfo.size() > 0) {
                        activity.commentList.addAll(detailInfo);
                    } else {
                        // Only state 3, set by LiveShowReplyTabListener when the list is empty,
                        // turns an empty parse into the no-comments view.
                        if (activity.loadState == 3) {
                            activity.showNoComments();
                        }
                    }
                } else {
                    if (activity.loadState == 3) {
                        activity.showNoComments();
                    } else if (activity.loadState == 0) {
                        Toast.makeText(activity,
                                activity.getString(R.string.loading_no_more_data),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors get the same feedback as network failures; loadState is then set to
                // 4 again below.
                onFailure(e, content);
            }
        }
        activity.loadState = 4;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // State 3 shows the error view, state 0 a toast; other states fail silently.
        if (activity.loadState == 3) {
            activity.showLoadError();
        } else if (activity.loadState == 0) {
            Toast.makeText(
                    activity,
                    activity.getResources().getString(
                            R.string.netword_error), Toast.LENGTH_SHORT)
                    .show();
        }

        activity.loadState = 4;
    }

}
