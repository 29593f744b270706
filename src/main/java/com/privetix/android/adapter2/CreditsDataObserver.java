/*
 * Relays list changes to CreditsAdapter: onChanged and onInvalidated both call
 * notifyDataSetChanged, bracketed by the scrollListener's start and stop when one is set.
 */
package com.privetix.android.adapter2;

import android.database.DataSetObserver;

class CreditsDataObserver extends DataSetObserver {
	final CreditsAdapter adapter;

	CreditsDataObserver(CreditsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		if (adapter.scrollListener != null)
			adapter.scrollListener.onScrollStart();
		adapter.notifyDataSetChanged();
		if (adapter.scrollListener != null)
			adapter.scrollListener.onScrollStop();
	}

	@Override
	public void onInvalidated() {
		onChanged();
	}
}
