/*
 * Resumes playback when a message arrives while currentStatus is 2, 3, 4 or 6. It sets
 * currentStatus to 3, shows the pause button instead of the play button, and posts the given
 * runnable to run 2000 ms later.
 */
package com.privetix.android.adapter2;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 恢复播放并显示暂停按钮的处理器
 */
class ControlShowHandler extends Handler {

	final VideoDetailListViewAdapter3 adapter;

	final VideoDetailListViewAdapter3.HeadViewHolder holder;

	final Handler handler;
	
	final Runnable runnable;

	ControlShowHandler(VideoDetailListViewAdapter3 adapter, VideoDetailListViewAdapter3.HeadViewHolder holder, Handler adCountdownHandler, Runnable hideTask) {
		this.adapter = adapter;
		this.holder = holder;
		this.handler = adCountdownHandler;
		this.runnable = hideTask;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (adapter.mediaPlayer.currentStatus == 2 || adapter.mediaPlayer.currentStatus == 3 || adapter.mediaPlayer.currentStatus == 4 || adapter.mediaPlayer.currentStatus == 6) {
			adapter.mediaPlayer.start();
			adapter.mediaPlayer.currentStatus = 3;
			// Unlike ControlHideHandler, only a VISIBLE loading image hides the central buttons;
			// INVISIBLE or GONE shows them.
			if (holder.loadingImage.getVisibility() == View.VISIBLE) {
				holder.centralButtonLayout.setVisibility(View.GONE);
			} else {
				holder.centralButtonLayout.setVisibility(View.VISIBLE);
			}
			holder.playButton.setVisibility(View.GONE);
			holder.pauseButton.setVisibility(View.VISIBLE);

			// The runnable goes to the handler passed in, not to this handler.
			handler.postDelayed(runnable, 2 * 1000);
		}
	}
}
