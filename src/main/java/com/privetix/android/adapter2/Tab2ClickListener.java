/*
 * On a tap, sets listType to 2 and calls fullScreenListener.onFullScreen. This happens only when
 * that listener is set and listType is not already 2, so repeat taps do nothing.
 */
package com.privetix.android.adapter2;

import android.view.View;

import com.privetix.android.util.Logger;

/**
 * 第二个标签点击监听器
 */
class Tab2ClickListener implements View.OnClickListener {

	final VideoDetailListViewAdapter3 adapter;

	Tab2ClickListener(VideoDetailListViewAdapter3 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Logger.info("VideoDetailListViewAdapter", "tab2OnClickListener");
		if (adapter.fullScreenListener != null && adapter.listType != 2) {
			adapter.listType = 2;
			adapter.fullScreenListener.onFullScreen();
		}
	}
}
