/*
 * Pauses playback when a message arrives while currentStatus is 3 or 4, writes 4 back, shows the
 * control layout and the play button, and hides the pause button.
 */
package com.privetix.android.adapter2;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 暂停播放并显示播放控制元素的处理器
 */
class ControlHideHandler extends Handler {

	final VideoDetailListViewAdapter3 adapter;

	final VideoDetailListViewAdapter3.HeadViewHolder holder;

	ControlHideHandler(VideoDetailListViewAdapter3 adapter, VideoDetailListViewAdapter3.HeadViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (adapter.mediaPlayer.currentStatus == 3 || adapter.mediaPlayer.currentStatus == 4) {
			adapter.mediaPlayer.pause();
			adapter.mediaPlayer.currentStatus = 4;
			holder.controlLayout.setVisibility(View.VISIBLE);
			// The central buttons follow the loading image: they show when it is GONE and hide for
			// any other visibility, INVISIBLE included.
			if (holder.loadingImage.getVisibility() == View.GONE) {
				holder.centralButtonLayout.setVisibility(View.VISIBLE);
			} else {
				holder.centralButtonLayout.setVisibility(View.GONE);
			}
			holder.playButton.setVisibility(View.VISIBLE);
			holder.pauseButton.setVisibility(View.GONE);
		}
	}
}
