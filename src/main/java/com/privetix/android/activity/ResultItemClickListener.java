/*
 * Bind callback for SearchResultActivity's grid: every view handed to onBindGame is made visible.
 */
package com.privetix.android.activity;

import android.view.View;

import com.privetix.android.adapter2.StaggeredGridAdapter;

/**
 * Search results show each item's game tag.
 */
class ResultItemClickListener implements StaggeredGridAdapter.GameBoundListener {

	final SearchResultActivity activity;

	ResultItemClickListener(SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBindGame(View item) {
		item.setVisibility(View.VISIBLE);
	}
}
