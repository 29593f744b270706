package com.privetix.android.fragment2;

import android.widget.Toast;

import com.privetix.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selretro.library.views.StaggeredGridView;

/**
 * Pull-down reloads from the first page. The awards come in one page, so pull-up only tells that
 * there is no more data and ends the refresh without a request.
 */
class CreditsRefreshListener implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {

	final AwardsFragment fragment;

	CreditsRefreshListener(AwardsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		fragment.loadState = 1;
		fragment.page = 0;
		fragment.handler.sendEmptyMessage(fragment.loadMoreCode);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		Toast.makeText(fragment.activity, R.string.no_more_data, Toast.LENGTH_SHORT).show();
		fragment.showLoadingState(false);
		fragment.refreshView.onRefreshComplete();
		fragment.loadState = 4;
	}
}
