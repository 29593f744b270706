/*
 * Handles both pull gestures on the fragment's grid. Pulling down starts a network reload in state
 * 1. Pulling up calls contentLoader.onStop() in tabs whose type is not 1; in type 1 tabs it moves
 * videos from pendingVideos into the grid without any request.
 */
package com.privetix.android.base;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.entity.VideoInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView>{
	
	final BaseTabFragment fragment;
	
	PullRefreshListener(BaseTabFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		// The state is set before onStart because the callback and parseResponse branch on it.
		fragment.loadState = 1;
		fragment.contentLoader.onStart();
		fragment.updateLoadingViews(true);
	}
	
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		if (fragment.tabType != 1) {
			fragment.loadState = 0;
			fragment.contentLoader.onStop();
		} else {	// 查看更多
			
			// With fewer than 15 pending, all are appended and first-time mode ends; otherwise 10
			// move over. For example, 24 pending gives 10 now and the last 14 on the next pull.
			// loadState 0 lets ScrollStateListener keep the scroll position while videoItems
			// grows.
			if (fragment.pendingVideos.size() > 0) {	// 判断有无更多数据可拓展
				fragment.loadState = 0;
				if (fragment.pendingVideos.size() > 0) {
					if (fragment.pendingVideos.size() < 15) {
						fragment.videoItems.addAll(fragment.pendingVideos);
						fragment.setFirstTimeLoad(false);
						fragment.pendingVideos.clear();
					} else {
						ArrayList<VideoInfo> readyAddList = new ArrayList<VideoInfo>();
						for (int i = 0; i < 10; i++) {
							readyAddList.add(fragment.pendingVideos.get(i));
						}
						
						fragment.videoItems.addAll(readyAddList);
						fragment.pendingVideos.removeAll(readyAddList);
					}
					Toast.makeText(fragment.getActivity(),
							fragment.getString(R.string.refresh_success),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							fragment.getActivity(),
							fragment.getString(R.string.loading_no_more_data),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// With nothing pending, first-time mode ends, so the next parse shows every video
				// at once.
				fragment.setFirstTimeLoad(false);
				Toast.makeText(fragment.getActivity(),
						fragment.getString(R.string.loading_no_more_data),
						Toast.LENGTH_SHORT).show();
			}

			// Only the type 1 branch completes the refresh indicator here.
			fragment.refreshLayout.onRefreshComplete();
		}
	}
}
