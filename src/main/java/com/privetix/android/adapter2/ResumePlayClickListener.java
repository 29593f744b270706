/*
 * Handles the pause button. It pauses the player, sets currentStatus to 4, shows the play button
 * and removes the pending hide task. When AdControler holds any pause ads, it also loads the ad
 * for id 12347 and shows it with showAdCountdown off.
 */
package com.privetix.android.adapter2;

import android.os.Handler;
import android.view.View;

import com.privetix.android.tools.thirdParty.AdControler;

/**
 * 暂停按钮点击监听器
 */
class ResumePlayClickListener implements View.OnClickListener {

	final VideoDetailListViewAdapter3 adapter;

	final Handler handler;

	final VideoDetailListViewAdapter3.HeadViewHolder holder;

	final Runnable hideTask;

	ResumePlayClickListener(VideoDetailListViewAdapter3 adapter, VideoDetailListViewAdapter3.HeadViewHolder holder, Handler adCountdownHandler, Runnable hideTask) {
		this.adapter = adapter;
		this.holder = holder;
		this.handler = adCountdownHandler;
		this.hideTask = hideTask;
	}

	@Override
	public void onClick(View view) {
		adapter.mediaPlayer.pause();

		adapter.mediaPlayer.currentStatus = 4;
		holder.playButton.setVisibility(View.VISIBLE);
		holder.pauseButton.setVisibility(View.GONE);
		// Without this, a hide task posted when playback started could still run and hide the
		// controls while the player is paused.
		handler.removeCallbacks(hideTask);

		// 如果当前的暂停页广告是开启状态，则显示广告
		if(AdControler.getInstance().mAdplaypauses.size() > 0) {
			adapter.adInfo = AdControler.getInstance().getPrivetixAd(12347);
			adapter.showAdCountdown = false;
			adapter.showAdvertisement(holder.adLayout, holder.adImage, holder.countdownText, holder, handler, hideTask);
		}
	}
}
