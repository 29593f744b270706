/*
 * Hides the control layout and the central button layout and sets the adapter's autoPlay to false.
 * The play and pause buttons are left as they are.
 */
package com.privetix.android.adapter2;

import android.view.View;

/**
 * 隐藏播放控制元素任务
 */
class HideControlsRunnable implements Runnable {

	final VideoDetailListViewAdapter3 adapter;

	final VideoDetailListViewAdapter3.HeadViewHolder holder;

	HideControlsRunnable(VideoDetailListViewAdapter3 adapter, VideoDetailListViewAdapter3.HeadViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void run() {
		holder.controlLayout.setVisibility(View.GONE);
		holder.centralButtonLayout.setVisibility(View.GONE);
		adapter.autoPlay = false;
	}
}
