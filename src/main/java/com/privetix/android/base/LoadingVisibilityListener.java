/*
 * Hides the view the adapter passes to onBindAuthor when the fragment's tabType is 3, and shows it
 * for every other type.
 */
package com.privetix.android.base;

import android.view.View;

import com.privetix.android.adapter2.StaggeredGridAdapter;

class LoadingVisibilityListener implements StaggeredGridAdapter.AuthorBoundListener{
	
	final BaseTabFragment fragment;
	
	LoadingVisibilityListener(BaseTabFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void onBindAuthor(View v) {
		if (fragment.tabType == 3) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}
	
	
}
