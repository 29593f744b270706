/*
 * Counts down an ad's display time. On each tick it writes the whole seconds left into a text
 * view, and when time runs out it ends the ad through the adapter's finishAdvertisement.
 */
package com.privetix.android.adapter2;

import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.TextView;

/**
 * 广告倒计时计时器
 */
class AdCountDownTimer extends CountDownTimer {

	final VideoDetailListViewAdapter3 adapter;

	final TextView timeText;

	final VideoDetailListViewAdapter3.HeadViewHolder holder;

	final Handler handler;

	final Runnable runnable;

	AdCountDownTimer(VideoDetailListViewAdapter3 adapter, long millisInFuture, long countDownInterval, TextView tview, VideoDetailListViewAdapter3.HeadViewHolder holder, Handler handler, Runnable runnable) {
		super(millisInFuture, countDownInterval);

		this.adapter = adapter;
		timeText = tview;
		this.holder = holder;
		this.handler = handler;
		this.runnable = runnable;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division drops the remainder, so 4999 ms left shows as 4.
		timeText.setText(Long.toString(millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		adapter.finishAdvertisement(holder, handler, runnable);
	}
}
