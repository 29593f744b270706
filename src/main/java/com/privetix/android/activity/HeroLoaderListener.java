/*
 * Handles a HeroActivity load result. It parses the "video" array of a JSON object, merges the
 * items into videoList according to activity.state, and reports success, failure or end of data.
 * Both callbacks complete the pull gesture and set state to 4, so the next pull or reload starts
 * from idle.
 */
package com.privetix.android.activity;

import android.util.Log;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.Logger;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HeroLoaderListener implements HttpHelper.LoadCallback{

	final HeroActivity activity;
	
	HeroLoaderListener(HeroActivity activity){
		this.activity = activity;
	}
	
	// state: 0 loading more, 1 refreshing, 3 reloading all, 4 idle
	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		Logger.log("HeroActivity", content);
		if(content != null && !"".equals(content)){
			try {
				JSONObject json = new JSONObject(content);
				Log.e("saishi", "obj == " + json);
	            // A null or absent "video" key is treated like an empty array.
	            JSONArray heros = json.isNull("video") ? null : json.getJSONArray("video");
	            if (heros != null && heros.length() > 0) {
	                ArrayList tags = activity.parseVideos(heros);
	                if (tags != null && tags.size() > 0) {
	                    // Refresh (1) and reload-all (3) replace the list, while loading more (0)
	                    // appends to it.
	                    if(activity.state == 1){
	                    	activity.videoList.clear();
	                    	Toast.makeText(activity, activity.getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
	                    }else if(activity.state == 3){
			            	activity.videoList.clear();
			            }
	                    activity.videoList.addAll(tags);
	                } 
	                // setupAdapter runs for any non-empty array, even when parseVideos returns no
	                // items.
	                activity.setupAdapter();
	                activity.setLoadingState(false);
	            } else if(activity.state == 3){
			            activity.showErrorView();
			    } else if(activity.state == 1){
		            	activity.setLoadingState(false);
		            	Toast.makeText(activity, activity.getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
		        } else if(activity.state == 0){
		        	Toast.makeText(activity, activity.getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
		        }
	        } catch (JSONException e) {
				e.printStackTrace();
				// A malformed body shows the error view only for a full reload; other states just
				// clear the loading state.
				if(activity.state == 3){
					activity.showErrorView();
				}else{
					activity.setLoadingState(false);
				}
			}
		}else if(activity.state == 3){
			activity.showErrorView();
		}
		activity.refreshView.onRefreshComplete();
		activity.state = 4;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Logger.log("HeroActivity", "onFailure:" + error.getMessage());
		if(activity.state == 3){
    		activity.showErrorView();
    	}else{
    		if(activity.state == 1){
	    		Toast.makeText(activity, activity.getResources().getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
	    	}
    		activity.setLoadingState(false);
    	}
		activity.refreshView.onRefreshComplete();
		activity.state = 4;
    }

}
