/*
 * Forwards list changes to HeroAdapter and wraps each notifyDataSetChanged in the adapter's
 * scrollStateListener, when one is set, calling onSaveState before the redraw and onRestoreState
 * after it; invalidation is handled as a change.
 */
package com.privetix.android.adapter2;

import android.database.DataSetObserver;

class HeroDataObserver extends DataSetObserver {
	final HeroAdapter adapter;

	HeroDataObserver(HeroAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		if (adapter.scrollStateListener != null)
			adapter.scrollStateListener.onSaveState();
		adapter.notifyDataSetChanged();
		if (adapter.scrollStateListener != null)
			adapter.scrollStateListener.onRestoreState();
	}

	@Override
	public void onInvalidated() {
		onChanged();
	}
}
