/*
 * Passes a tap on to the adapter's sectionClickListener with the tapped view; with no listener
 * set, nothing happens.
 */
package com.privetix.android.adapter2;

import android.view.View;

class OptionClickListener implements View.OnClickListener {

	final VideoDetailListViewAdapter3 adapter;

	OptionClickListener(VideoDetailListViewAdapter3 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		if (adapter.sectionClickListener != null) {
			adapter.sectionClickListener.onSectionClick(view);
		}
	}
}
