/*
 * Relays list changes to StarAdapter: the three before-hooks of the optional GridScrollListener
 * run in order, then notifyDataSetChanged, then the three after-hooks; invalidation counts as a
 * change.
 */
package com.privetix.android.adapter2;

import android.database.DataSetObserver;

class StarDataObserver extends DataSetObserver {
	final StarAdapter adapter;

	StarDataObserver(StarAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		// Read once, so the before and after calls reach the same listener even if it is replaced
		// during the redraw.
		StarAdapter.GridScrollListener listener = adapter.scrollListener;
		if (listener != null) {
			listener.onScrollStart();
			listener.onSaveState();
			listener.onEdgeReached();
		}
		adapter.notifyDataSetChanged();
		if (listener != null) {
			listener.onScrollStop();
			listener.onRestoreState();
			listener.onEdgeLeft();
		}
	}

	@Override
	public void onInvalidated() {
		onChanged();
	}
}
