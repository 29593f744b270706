/*
 * Parses a video-list response into the activity's lists and marks loading as finished. Parsed
 * videos also go into tab1VideoList or tab2VideoList, depending on the adapter's listType.
 * loadState is set to 4 on every path, and ListScrollListener needs that value before it acts at
 * the list end.
 */
package com.privetix.android.activity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.privetix.android.adapter2.VideoDetailAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;

class VideoListResponseHandler2 extends AsyncHttpResponseHandler {
  final VideoDetailActivity2 activity;

  VideoListResponseHandler2(VideoDetailActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, String content) {
    super.onSuccess(statusCode, headers, content);
    if ((content != null) && (!"".equals(content))) {
      try {
        JSONObject jsonObject = new JSONObject(content);
        JSONArray array = null;
        if (jsonObject.isNull("video"))
          array = null;
        else {
          array = jsonObject.getJSONArray("video");
        }
        // A missing, null or empty "video" array adds nothing and leaves the adapter as it is,
        // unlike a failed request, which shows the empty state.
        if ((array != null) && (array.length() > 0)) {
          ArrayList arrayList = VideoDetailActivity2.access$4500(this.activity, array);
          int type = ((VideoDetailAdapter)this.activity.listView.getAdapter()).listType;
          if (type == 1)
            this.activity.tab1VideoList.addAll(arrayList);
          else if (type == 2) {
            this.activity.tab2VideoList.addAll(arrayList);
          }if ((arrayList != null) && (arrayList.size() > 0))
            this.activity.videoList.addAll(arrayList);
          else
            this.activity.setAdapterEmpty();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // Also reached after a JSON error or an empty body.
    this.activity.loadState = 4;
  }

  @Override
  public void onFailure(Throwable arg0, String arg1) {
    super.onFailure(arg0, arg1);
    this.activity.setAdapterEmpty();
    this.activity.loadState = 4;
  }
}
