package com.privetix.android.fragment2;

import com.handmark.pulltorefresh.library.f;
import com.selretro.library.views.StaggeredGridView;

class HeroRefreshListener implements f.f_2<StaggeredGridView> {
	final HeroFragment2 fragment;

	HeroRefreshListener(HeroFragment2 fragment) {
		this.fragment = fragment;
	}

	// pull down: reload from the first page
	@Override
	public void a(f<StaggeredGridView> refreshView) {
		// Mode is set before load() so the callback sees the right mode when the response arrives.
		fragment.loadMode = 1;
		fragment.heroLoader.load();
		fragment.setLoading(true);
	}

	// pull up: load the next page
	@Override
	public void b(f<StaggeredGridView> refreshView) {
		fragment.loadMode = 0;
		fragment.heroLoader.loadMore();
	}
}
