/*
 * Keeps the LiveShowFragment grid's scroll position across a load-more: it saves the position when
 * the edge is reached and restores it when the edge is left, only while loadMode is 0.
 */
package com.privetix.android.fragment2;

import com.privetix.android.adapter2.ScrollEdgeHelper;

class AwardsLoadMoreListener implements ScrollEdgeHelper.AwardScrollListener {
	final LiveShowFragment fragment;
	AwardsLoadMoreListener (LiveShowFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onEdgeReached() {
		if (fragment.loadMode == 0) {// 加载更多
			fragment.saveScrollState();
		}
	}


	@Override
	public void onEdgeLeft() {
		if (fragment.loadMode == 0) {// 加载更多
			fragment.restoreScrollState();
		}
	}

}
