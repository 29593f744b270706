/*
 * Forwards the comment list's load-more request to LiveShowActivity.loadData.
 */
package com.privetix.android.activity;

import com.privetix.android.adapter2.CommentListView;

class LiveShowLoadListener implements CommentListView.LoadListener{

	final LiveShowActivity activity;
	
	LiveShowLoadListener(LiveShowActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onLoadMore() {
		activity.loadData();
	}

}
