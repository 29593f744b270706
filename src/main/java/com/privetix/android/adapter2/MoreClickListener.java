/*
 * Forwards a tap to the adapter's addIdolListener with the tapped view, and does nothing while
 * that listener is null.
 */
package com.privetix.android.adapter2;

import android.view.View;

class MoreClickListener implements View.OnClickListener {

	final VideoDetailListViewAdapter3 adapter;

	MoreClickListener(VideoDetailListViewAdapter3 adapter){
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if(adapter.addIdolListener != null) {
			adapter.addIdolListener.onAddIdol(v);
		}
	}
}
