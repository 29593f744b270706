/*
 * Handles IdolActivity's list responses. It parses a top-level JSON array, merges the items into
 * itemList by activity.state, scrolls a little after loading more, and reports empty or failed
 * loads. Both callbacks complete the pull gesture and reset state to 4.
 */
package com.privetix.android.activity;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.net.ArrayHttpHelper;
import com.privetix.android.util.Logger;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

class IdolLoadCallback implements ArrayHttpHelper.ArrayResponseCallback{

	final IdolActivity activity;
	
	IdolLoadCallback(IdolActivity activity){
		this.activity = activity;
	}
	
	// state: 0 loading more, 1 refreshing, 3 reloading all, 4 idle
	@Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
		Logger.log("IdolActivity", content);
		if(content != null && !"".equals(content)){
			try {
				JSONArray idols = new JSONArray(content);
				// Any non-empty array clears the loading state, even when parseIdols returns no
				// items.
				if(idols.length() > 0){
					ArrayList items = activity.parseIdols(idols);
					if(items != null && items.size() > 0){
						if(activity.state == 1){
							activity.itemList.clear();
							Toast.makeText(activity, activity.getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
						}else if(activity.state == 3){
			            	activity.itemList.clear();
					    }
						activity.itemList.addAll(items);
						// After more items are appended, the list scrolls down 250 pixels over
						// 3000 milliseconds.
						if(activity.state == 0){
							activity.listView.smoothScrollBy(250, 3000);
						}
					}
					activity.setLoadingState(false);
				}else if(activity.state == 3){
					activity.showEmptyView();
				}else if (activity.state == 1) {
					activity.setLoadingState(false);
					Toast.makeText(activity, activity.getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
				}else if(activity.state == 0){
		        	Toast.makeText(activity, activity.getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
		        }
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed body shows the empty view on a full reload; otherwise it clears
				// loading and, for a refresh only, reports failure.
				if (activity.state == 3) {
					activity.showEmptyView();
				} else {
					activity.setLoadingState(false);
					if (activity.state == 1) {
						Toast.makeText(activity, activity.getResources().getString(R.string.refresh_fail), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		// A null or empty body comes straight here, so loading and empty views stay as they were.
		activity.refreshView.onRefreshComplete();
		activity.state = 4;
	}

	@Override
    public void onFailure(Throwable error, String content) {
		Logger.log("IdolActivity", "onFailure:" + content);
		if(activity.state == 3){
    		activity.showEmptyView();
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
