package com.privetix.android.fragment2;

import com.selretro.library.views.StaggeredGridView;

/**
 * a refreshes from the start in state 1; b loads the next page in state 0. state is set before
 * loading so the callbacks see it.
 */
class StarRefreshListener implements com.handmark.pulltorefresh.library.f.f_2<StaggeredGridView> {

	final StarFragment2 owner;

	StarRefreshListener(StarFragment2 starFragment2) {
		owner = starFragment2;
	}

	@Override
	public void a(com.handmark.pulltorefresh.library.f<StaggeredGridView> refreshView) {
		owner.state = 1;
		owner.loader.load();
		owner.showLoading(true);
		if (owner.adapter != null)
			owner.adapter.notifyDataSetChanged();
	}

	@Override
	public void b(com.handmark.pulltorefresh.library.f<StaggeredGridView> refreshView) {
		owner.state = 0;
		owner.loader.loadMore();
	}
}
