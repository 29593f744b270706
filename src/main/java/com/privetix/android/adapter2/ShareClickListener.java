/*
 * On each tap, asks the activity to share the current videoInfo, then calls the adapter's
 * resumePlayback, in that order.
 */
package com.privetix.android.adapter2;

import android.util.Log;
import android.view.View;

/**
 * 分享按钮点击监听器
 */
class ShareClickListener implements View.OnClickListener {

	final VideoDetailListViewAdapter3 adapter;

	ShareClickListener(VideoDetailListViewAdapter3 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Log.e("VideoDetailListViewAdapter", "llShare");
		adapter.activity.share(adapter.videoInfo);

		adapter.resumePlayback();
	}
}
