/*
 * Sets the visibility of the view the adapter passes to onBindGame from the fragment's tabType:
 * visible for type 3, gone for type 1 and every other type.
 */
package com.privetix.android.base;

import android.view.View;

import com.privetix.android.adapter2.StaggeredGridAdapter;

class EmptyVisibilityListener implements StaggeredGridAdapter.GameBoundListener{
	final BaseTabFragment fragment;
	
	EmptyVisibilityListener(BaseTabFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void onBindGame(View v) {
		if (fragment.tabType == 1) {
			v.setVisibility(View.GONE);
		} else if (fragment.tabType == 3) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}
}
