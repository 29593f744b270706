/*
 * Saves and restores the grid scroll position through owner only while state is 0, the next-page
 * load; in every other state both calls do nothing.
 */
package com.privetix.android.fragment2;

import com.privetix.android.adapter2.StarAdapter;

class StarAdapterScrollListener implements StarAdapter.GridScrollListener {

	final StarFragment2 owner;

	StarAdapterScrollListener(StarFragment2 starFragment2) {
		owner = starFragment2;
	}

	@Override
	public void onRestoreState() {
		if (owner.state == 0) {
			owner.restoreScrollState();
		}
	}

	@Override
	public void onSaveState() {
		if (owner.state == 0) {
			owner.saveScrollState();
		}

	}
}
