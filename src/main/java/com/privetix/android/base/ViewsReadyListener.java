/*
 * When the adapter reports its last item shown, posts loadMessage to the fragment's handler after
 * loadDelay (3000 ms), and DelayedLoadHandler turns it into a reload in state 4. It is attached
 * only to an adapter built from cached content.
 */
package com.privetix.android.base;

import com.privetix.android.adapter2.StaggeredGridAdapter;
import com.privetix.android.util.Logger;

class ViewsReadyListener implements StaggeredGridAdapter.LastItemListener{
	final BaseTabFragment fragment;
	
	ViewsReadyListener(BaseTabFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onLastItemShown() {
		Logger.d("NewBaseFragment_RadioTab", "onAllViewGot");
		fragment.handler.sendEmptyMessageDelayed(fragment.loadMessage, fragment.loadDelay);
	}
}
