/*
 * Relays list changes to GanhuoAdapter: onChanged and onInvalidated both call
 * notifyDataSetChanged, called between edgeListener's top and bottom callbacks when one is set.
 */
package com.privetix.android.adapter2;

import android.database.DataSetObserver;

class GanhuoDataObserver extends DataSetObserver {
	final GanhuoAdapter adapter;

	GanhuoDataObserver(GanhuoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		if (adapter.edgeListener != null)
			adapter.edgeListener.onTopEdge();
		adapter.notifyDataSetChanged();
		if (adapter.edgeListener != null)
			adapter.edgeListener.onBottomEdge();
	}

	@Override
	public void onInvalidated() {
		onChanged();
	}
}
