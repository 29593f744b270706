/*
 * Relays both change and invalidation events from the observed video list to IdolInfoAdapter,
 * which rebinds its rows through notifyDataSetChanged.
 */
package com.privetix.android.adapter2;

import android.database.DataSetObserver;

class AdapterDataObserver2 extends DataSetObserver {
	final IdolInfoAdapter adapter;

	AdapterDataObserver2(IdolInfoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		this.adapter.notifyDataSetChanged();
	}
}
