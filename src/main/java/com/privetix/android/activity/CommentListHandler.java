/*
 * Parses a comment-list response and appends the comments to the activity's commentList. The
 * activity's tabIndex works as the request state: its value picks which empty or error feedback
 * appears. Both callbacks always set it back to 4 on exit, and 4 is the value
 * CommentTabClickListener waits for before it starts another load.
 */
package com.privetix.android.activity;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.net.ArrayHttpHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentListHandler implements ArrayHttpHelper.ArrayResponseCallback {
  final VideoDetailActivity activity;

  CommentListHandler(VideoDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(int arg0, Header[] arg1, String arg2) {
    if ((arg2 != null) && (!"".equals(arg2))) {
      try {
        JSONObject jsonObject = new JSONObject(arg2);
        JSONArray array = null;
        if (jsonObject.isNull("list"))
          array = null;
        else {
          array = jsonObject.getJSONArray("list");
        }

        // An absent, null or empty "list" counts as no data. With tabIndex 3 the adapter shows its
        // empty state, with tabIndex 0 the no-more-data toast appears, and any other value shows
        // nothing.
        if ((array != null) && (array.length() > 0)) {
          ArrayList arrayList = VideoDetailActivity.access$3900(this.activity, array);
          if ((arrayList != null) && (arrayList.size() > 0)) {
            this.activity.commentList.addAll(arrayList);
            this.activity.createExitPopup();
          } else if (this.activity.tabIndex == 3) {
            this.activity.setAdapterEmpty();
          }
        } else if (this.activity.tabIndex == 3) {
          this.activity.setAdapterEmpty();
        } else if (this.activity.tabIndex == 0) {
          Toast.makeText(this.activity, this.activity.getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // Reached even after a JSON error or an empty body, so a failed parse never leaves the state
    // stuck away from 4.
    this.activity.tabIndex = 4;
  }

  @Override
  public void onFailure(Throwable arg0, String arg1) {
    if (this.activity.tabIndex == 3) {
      this.activity.setAdapterLoading();
    } else if (this.activity.tabIndex == 1) {
      Toast.makeText(this.activity, this.activity.getResources().getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
    }
    this.activity.tabIndex = 4;
  }
}
