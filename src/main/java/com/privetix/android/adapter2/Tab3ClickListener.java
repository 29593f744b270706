/*
 * Same pattern for the third tab: sets listType to 3 and calls flowerListener.onFlower only if
 * that listener exists and listType is not already 3.
 */
package com.privetix.android.adapter2;

import android.view.View;

import com.privetix.android.util.Logger;

/**
 * 第三个标签点击监听器
 */
class Tab3ClickListener implements View.OnClickListener {

	final VideoDetailListViewAdapter3 adapter;

	Tab3ClickListener(VideoDetailListViewAdapter3 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Logger.info("VideoDetailListViewAdapter", "tab3OnClickListener");
		if (adapter.flowerListener != null && adapter.listType != 3) {
			adapter.listType = 3;
			adapter.flowerListener.onFlower();
		}
	}
}
