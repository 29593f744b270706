/*
 * Does the same for AwardsFragment as InfoScrollListener does for the info screen. While loadState
 * is 0, it saves the list's scroll position when a scroll starts and restores it when the scroll
 * stops.
 */
package com.privetix.android.fragment2;

import com.privetix.android.adapter2.CreditsAdapter;

class PageScrollListener implements CreditsAdapter.ListScrollListener{
	final AwardsFragment owner;
	
	PageScrollListener(AwardsFragment owner){
		this.owner = owner;
	}

	@Override
	public void onScrollStart() {
		if(owner.loadState==0){
			owner.saveScrollState();
		}
	}

	@Override
	public void onScrollStop() {
		if(owner.loadState==0){
			owner.restoreScrollState();
		}
	}

}
