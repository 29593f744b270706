/*
 * Lets the hero adapter save and restore the fragment's grid scroll position, but only while the
 * fragment is in load-more mode (loadMode 0).
 */
package com.privetix.android.fragment2;

import com.privetix.android.adapter2.HeroAdapter;

class HeroAdapterCallback implements HeroAdapter.ScrollStateListener {
	final HeroFragment2 fragment;

	HeroAdapterCallback(HeroFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSaveState() {
		if (fragment.loadMode == 0) {
			fragment.saveScrollState();
		}
	}

	@Override
	public void onRestoreState() {
		if (fragment.loadMode == 0) {
			
			fragment.restoreScrollState();
		}
	}

}
