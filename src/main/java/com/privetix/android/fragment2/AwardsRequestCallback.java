/*
 * Handles LiveShowFragment request results. A non-empty body goes to parseResponse; an empty body
 * during an initial load (mode 3) shows the error view. A failure shows the error view in mode 3,
 * otherwise hides the loading state, with a network-error toast in refresh mode 1. Both paths stop
 * the refresh indicator and set loadMode to 4.
 */
package com.privetix.android.fragment2;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.Logger;

import org.apache.http.Header;

class AwardsRequestCallback implements HttpHelper.LoadCallback {
	final LiveShowFragment fragment;
	AwardsRequestCallback(LiveShowFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		Logger.log("LiveShowFragment", responseString);
		if (responseString != null
				&& !"".equals(responseString)) {
			fragment.parseResponse(responseString);
		} else if (fragment.loadMode == 3) {
			fragment.showErrorView();
		}
		fragment.pullToRefreshView.onRefreshComplete();
		fragment.loadMode = 4;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Logger.log("LiveShowFragment", "onFailure:" + error.getMessage());
		if(fragment.isAdded()) {
			if (fragment.loadMode == 3) {
				fragment.showErrorView();
			} else {
				if(fragment.loadMode == 1) {
					Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
				}
				fragment.showLoading(false);
			}
		}
		fragment.pullToRefreshView.onRefreshComplete();
		fragment.loadMode = 4;
	}
}
