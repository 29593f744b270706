/*
 * Opens the startLieyouPage page for the current video's author, reading authorId and authorName
 * from the adapter's videoInfo at tap time.
 */
package com.privetix.android.adapter2;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	
	final VideoDetailListViewAdapter3 adapter;

	ReloadClickListener(VideoDetailListViewAdapter3 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		adapter.startLieyouPage(adapter.videoInfo.authorId, adapter.videoInfo.authorName);
	}
}
