/*
 * Handles the reply to a video list request. The video array is parsed by parseVideoList and
 * appended to itemList. It is also cached in relatedVideoList when the adapter's currentTab is 2.
 * An empty parse result calls setAdapterLoading, as does a network failure. Both callbacks finish
 * by setting loadState to 4, the value the scroll and tab listeners check before starting another
 * load.
 */
package com.privetix.android.activity;

import java.util.ArrayList;

import com.privetix.android.adapter2.VideoDetailListViewAdapter3;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VideoListResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final VideoDetailActivity activity;

    VideoListResponseHandler(VideoDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        if (!(responseString == null || "".equals(responseString))) {
            try {
                JSONObject json = new JSONObject(responseString);
                // A null or absent video key gives a null array and nothing is added; a value that
                // is not an array throws JSONException, which is caught below.
                JSONArray jsonArray = json.isNull("video") ? null : json.getJSONArray("video");
                if (jsonArray != null && jsonArray.length() > 0) {
                    ArrayList videoList = this.activity.parseVideoList(jsonArray);
                    if (((VideoDetailListViewAdapter3) this.activity.listView.getAdapter()).currentTab == 2) {
                        this.activity.relatedVideoList.addAll(videoList);
                    }
                    if (videoList == null || videoList.size() <= 0) {
                        this.activity.setAdapterLoading();
                    } else {
                        this.activity.itemList.addAll(videoList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.activity.loadState = 4;
    }

    @Override
    public void onFailure(Throwable arg0, String arg1) {
        super.onFailure(arg0, arg1);
        this.activity.setAdapterLoading();
        this.activity.loadState = 4;
    }
}
