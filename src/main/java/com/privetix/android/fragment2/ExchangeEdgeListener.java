/*
 * Adapter edge callbacks for the exchange history grid: while a load-more is running (loadState
 * 0), reaching the top saves the grid's scroll state and reaching the bottom restores it.
 */
package com.privetix.android.fragment2;

import com.privetix.android.adapter2.ExchangeAdapter;

class ExchangeEdgeListener implements ExchangeAdapter.EdgeListener {

	final ExchangeHistoryFragment2 fragment;

	ExchangeEdgeListener(ExchangeHistoryFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTopEdge() {
		if (fragment.loadState == 0) {
			fragment.saveScrollState();
		}
	}

	@Override
	public void onBottomEdge() {
		if (fragment.loadState == 0) {
			fragment.restoreScrollState();
		}
	}

}
