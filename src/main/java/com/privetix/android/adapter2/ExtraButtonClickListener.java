/*
 * Forwards a tap, with the tapped view, to the adapter's retryListener; the tap is ignored while
 * that listener is null.
 */
package com.privetix.android.adapter2;

import android.view.View;

class ExtraButtonClickListener implements View.OnClickListener {

	final VideoDetailListViewAdapter3 adapter;

	ExtraButtonClickListener(VideoDetailListViewAdapter3 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		if (adapter.retryListener != null) {
			adapter.retryListener.onRetry(view);
		}
	}
}
