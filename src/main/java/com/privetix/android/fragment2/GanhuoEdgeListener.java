/*
 * Adapter edge callbacks for GanhuoFragment2: while loadState is 0, the top edge saves the grid's
 * scroll state and the bottom edge restores it.
 */
package com.privetix.android.fragment2;

import com.privetix.android.adapter2.GanhuoAdapter;

class GanhuoEdgeListener implements GanhuoAdapter.EdgeListener {

	final GanhuoFragment2 fragment;

	GanhuoEdgeListener(GanhuoFragment2 fragment) {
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
