/*
 * Relays live-show list changes to ScrollEdgeHelper, calling the optional listener's onEdgeReached
 * just before the redraw and onEdgeLeft just after it; invalidation is treated as a change.
 */
package com.privetix.android.adapter2;

import android.database.DataSetObserver;

class LiveShowDataObserver extends DataSetObserver {
	final ScrollEdgeHelper adapter;

	LiveShowDataObserver(ScrollEdgeHelper adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		if (adapter.scrollListener != null)
			adapter.scrollListener.onEdgeReached();
		adapter.notifyDataSetChanged();
		if (adapter.scrollListener != null)
			adapter.scrollListener.onEdgeLeft();
	}

	@Override
	public void onInvalidated() {
		onChanged();
	}
}
