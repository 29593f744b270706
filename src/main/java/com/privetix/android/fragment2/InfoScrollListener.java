/*
 * Saves the grid's scroll position when a scroll starts and restores it when the scroll stops, but
 * only while InfoFragment is loading more (state 0).
 */
package com.privetix.android.fragment2;

import com.privetix.android.adapter2.StarAdapter;

class InfoScrollListener implements StarAdapter.GridScrollListener {
	
	final InfoFragment owner;
	
	InfoScrollListener(InfoFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onScrollStart() {
		if(owner.state == 0){
			owner.saveState();
		}
	}

	@Override
	public void onScrollStop() {
		if(owner.state  == 0){
			owner.restoreState();
		}
	}
}
