/*
 * Keeps the grid's scroll position while the adapter's data changes during load-more (loadState
 * 0): the grid's instance state is saved before the change and restored after it. Changes in other
 * states are left alone.
 */
package com.privetix.android.base;

import com.privetix.android.adapter2.StaggeredGridAdapter;

class ScrollStateListener implements StaggeredGridAdapter.DataChangeListener{
	
	final BaseTabFragment fragment;
	
	ScrollStateListener(BaseTabFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onBeforeChange() {
		if (fragment.loadState == 0)// 加载更多时保存滚动位置
			fragment.saveScrollState();
	}

	@Override
	public void onAfterChange() {
		if (fragment.loadState == 0)// 加载更多时恢复滚动位置
			fragment.restoreScrollState();

	}
}
