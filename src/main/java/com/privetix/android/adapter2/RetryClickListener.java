/*
 * Picks the callback for a retry tap from listType: 2 calls collectionListener.onCollect, and
 * every other value calls shareListener.onShare.
 */
package com.privetix.android.adapter2;

import android.view.View;

import com.privetix.android.util.Logger;

/**
 * 重试点击监听器
 */
class RetryClickListener implements View.OnClickListener {

	final VideoDetailListViewAdapter3 adapter;

	RetryClickListener(VideoDetailListViewAdapter3 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (adapter.listType == 2) {
			Logger.info("VideoDetailListViewAdapter", "tab2BtnRetryClickListener");
			adapter.collectionListener.onCollect();
		} else {
			Logger.info("VideoDetailListViewAdapter", "tab3BtnRetryClickListener");
			adapter.shareListener.onShare();
		}
	}
}
