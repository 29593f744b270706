/*
 * Receives HttpHelper results for a BaseTabFragment and ends every outcome the same way: it
 * completes the pull-to-refresh indicator and sets loadState to 4. This happens only after any
 * parsing, because parseResponse branches on the state of the load that produced the response.
 * Calls that need an attached activity are guarded by isAdded().
 */
package com.privetix.android.base;

import android.text.TextUtils;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.Logger;

import org.apache.http.Header;

class ContentLoadCallback implements HttpHelper.LoadCallback{
	
	final BaseTabFragment fragment;
	
	ContentLoadCallback(BaseTabFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		Logger.i("NewBaseFragment_RadioTab", response);
		if (!TextUtils.isEmpty(response)) {
			// A response identical to the last one is not parsed again, except when loading more.
			// A pull-down refresh still reports success.
			if (fragment.loadState != 0 && response.equals(fragment.lastContent)) {
				if (fragment.loadState == 1 && fragment.isAdded())
					Toast.makeText(fragment.getActivity(), R.string.refresh_success, Toast.LENGTH_SHORT).show();
				fragment.refreshLayout.onRefreshComplete();
				fragment.loadState = 4;
				return;
			}
			// Responses in state 0 never replace lastContent, which onDestroy saves as the cache.
			if (fragment.loadState != 0 && fragment.isAdded())
				fragment.lastContent = response;
			if (fragment.isAdded())
				fragment.parseResponse(response);
		}
		fragment.refreshLayout.onRefreshComplete();
		fragment.loadState = 4;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onFailure(Throwable arg0, String arg1) {
		Logger.i("NewBaseFragment_RadioTab", "onFailure:" + arg0.getMessage());
		if (fragment.isAdded()) {
			// A failed first load or retry shows the error view. Other failures leave the current
			// content in place, with a toast only for a pull-down refresh.
			if (fragment.loadState == 3) {
				fragment.showErrorView();
			} else {
				if (fragment.loadState == 1)
					Toast.makeText(
							fragment.getActivity(),
							fragment.getResources().getString(
									R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				fragment.updateLoadingViews(false);
			}
		}
		fragment.refreshLayout.onRefreshComplete();
		fragment.loadState = 4;
	}
	
}
