/*
 * Receives the reply to a video card request and opens a detail screen for the first video in the
 * returned JSON array. It hides the progress dialog whether the request succeeds or fails.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.entity.VideoInfo;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

	class CardCallback extends com.loopj.android.http.AsyncHttpResponseHandler{
	final LieyouActivity activity;
	
	CardCallback(LieyouActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		super.onSuccess(statusCode, headers, responseString);
		// A null or empty body skips parsing, so no screen opens, but the progress dialog is still
		// hidden below.
		if(responseString != null && !"".equals(responseString)){
        	try {
				JSONArray videos = new JSONArray(responseString);
        		if(videos.length() > 0){
        			VideoInfo item = new VideoInfo(videos.getJSONObject(0));
        			Intent intent;
        			// API level 14 and newer get VideoDetailActivity; older devices get
        			// VideoDetailActivity2.
        			if(Build.VERSION.SDK_INT >= 14){
        				intent = new Intent(activity, VideoDetailActivity.class);
        			}else{
        				intent = new Intent(activity, VideoDetailActivity2.class);
        			}
        			intent.putExtra("VideoInfo", item);
        			activity.startActivity(intent);
        		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        // Runs after every success path, including an empty array or a JSONException.
        activity.showProgressDialog(false);
	}
	
	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		activity.showProgressDialog(false);
		Toast.makeText(activity, R.string.annual_reward_activity_request_video_info_fail, Toast.LENGTH_SHORT).show();
	}
}
