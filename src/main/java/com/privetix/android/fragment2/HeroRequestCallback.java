/*
 * Receives HttpHelper results for HeroFragment2 and closes every request the same way, whatever
 * the outcome. It completes the pull-to-refresh indicator and resets loadMode to 4, which allows
 * new loads and the deferred refresh again.
 */
package com.privetix.android.fragment2;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.Logger;

import org.apache.http.Header;

class HeroRequestCallback implements HttpHelper.LoadCallback {

	final HeroFragment2 fragment;

	HeroRequestCallback(HeroFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		// An empty body skips parsing and shows the error view on first load, but still ends the
		// pull-to-refresh and returns to mode 4.
		if (responseString != null && !"".equals(responseString)) {
			fragment.handleResponse(responseString);
		} else if (fragment.loadMode == 3) {
			fragment.showErrorView();
		}
		fragment.pullToRefreshView.onRefreshComplete();
		fragment.loadMode = 4;
	}

	@Override
	public void onFailure(Throwable e, String responseString) {
		// On a first load the error view is shown. Other modes clear the loading state, and a
		// refresh also gets a network-error toast. While the fragment is detached, the UI work is
		// skipped but the mode still resets.
		Logger.log("HeroFragment", "onFailure:" + e.getMessage());
		if (fragment.isAdded()) {
			if (fragment.loadMode == 3) {
				fragment.showErrorView();
			} else {
				if (fragment.loadMode == 1) {
					Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				}
				fragment.setLoading(false);
			}
		}
		fragment.pullToRefreshView.onRefreshComplete();
		fragment.loadMode = 4;
	}
}
