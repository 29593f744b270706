/*
 * Switches the detail page to a related video read from the tapped view's tag. It tells
 * videoChangedListener about the old and new info, clears the player listeners, switches the video
 * and scrolls the list to the top. The container must be a PinnedSectionListView for the final
 * cast.
 */
package com.privetix.android.adapter2;

import android.view.View;
import android.view.ViewGroup;

import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.view.PinnedSectionListView;

/**
 * 相关视频点击监听器
 */
class VideoItemClickListener implements View.OnClickListener {

	final VideoDetailListViewAdapter3 adapter;

	final ViewGroup container;

	VideoItemClickListener(VideoDetailListViewAdapter3 adapter, ViewGroup container) {
		this.adapter = adapter;
		this.container = container;
	}

	@Override
	public void onClick(View view) {
		Logger.info("VideoDetailListViewAdapter", "click video item");

		VideoInfo currentVideoInfo = (VideoInfo) view.getTag();
		
		if(adapter.videoChangedListener != null) {
			// The listener is notified before clearPlayerListeners and switchVideo run.
			adapter.videoChangedListener.onVideoChanged(adapter.videoInfo, currentVideoInfo);
		}


		adapter.clearPlayerListeners();
		adapter.switchVideo(currentVideoInfo);

		// 滑动到列表的顶部
		((PinnedSectionListView) container).setSelection(0);
	}
}
