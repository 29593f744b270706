/*
 * Hooks HeroActivity's grid adapter: while loading more (state 0), createExitPopup runs before a
 * data change and initExitDialog2 runs after it. Other states do nothing.
 */
package com.privetix.android.activity;

import com.privetix.android.adapter2.StaggeredGridAdapter;

class HeroAdapterListener implements StaggeredGridAdapter.DataChangeListener{

	final HeroActivity activity;
	
	HeroAdapterListener(HeroActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onBeforeChange() {
		// 0: loading more
		if(activity.state == 0){
			activity.createExitPopup();
		}
	}

	@Override
	public void onAfterChange() {
		if(activity.state == 0){
			activity.initExitDialog2();
		}
	}

}
