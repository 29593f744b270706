package com.privetix.android.fragment2;

import com.selretro.library.views.StaggeredGridView;

/**
 * Pull-to-refresh callbacks. a starts a full refresh in state 1, and b requests the next page in
 * state 0.
 */
class InfoRefreshListener implements com.handmark.pulltorefresh.library.f.f_2<StaggeredGridView> {

	final InfoFragment fragment;
	
	InfoRefreshListener(InfoFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void a(
			com.handmark.pulltorefresh.library.f<StaggeredGridView> refreshView) {

		// The state is set before the request so the response handler merges the result in the
		// right way.
		fragment.state = 1;
		fragment.loader.refresh();
		fragment.updateVisibility(true);
	}

	@Override
	public void b(
			com.handmark.pulltorefresh.library.f<StaggeredGridView> refreshView) {
		fragment.state = 0;
		fragment.loader.loadMore();
	}
}
