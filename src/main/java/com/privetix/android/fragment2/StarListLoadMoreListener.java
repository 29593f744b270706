/*
 * Keeps the grid's scroll position across a load-more: it saves it when StarAdapter reports the
 * edge reached and restores it when the edge is left, only while loadState is 0.
 */
package com.privetix.android.fragment2;

import com.privetix.android.adapter2.StarAdapter;

class StarListLoadMoreListener implements StarAdapter.GridScrollListener {
	final StarListFragment fragment;
	
	StarListLoadMoreListener(StarListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onEdgeReached() {
		if (fragment.loadState == 0) {// 加载更多
			fragment.saveScrollState();
		}
	}

	@Override
	public void onEdgeLeft() {
		if (fragment.loadState == 0) {// 加载更多
			fragment.restoreScrollState();
		}
	}

}
