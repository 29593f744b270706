/*
 * On a comment tab click, shows the tab container and sets the list divider to 1 pixel. It starts
 * a full reload only when no comments are loaded and the activity is idle, then refreshes the
 * comment list.
 */
package com.privetix.android.activity;

import android.view.View;

import com.privetix.android.adapter2.CommentListView;
import com.privetix.android.util.Logger;

class LiveShowTabClickListener implements CommentListView.TabClickListener{

	final LiveShowActivity activity;
	final CommentListView commentList;
	
	LiveShowTabClickListener(LiveShowActivity activity, CommentListView commentList){
		this.activity = activity;
		this.commentList = commentList;
	}
	
	@Override
	public void onTabClicked() {
		Logger.log("VideoDetailActivity", "tab3CLick");
		activity.tabContainer.setVisibility(View.VISIBLE);
		activity.listView.setDividerHeight(1);
		// 4: idle, 3: reloading all
		if(activity.commentItems.size() == 0 && activity.state == 4){
			activity.state = 3;
			activity.loadData();
		}
		commentList.notifyDataSetChanged();
	}

}
