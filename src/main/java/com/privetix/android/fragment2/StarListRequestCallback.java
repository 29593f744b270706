/*
 * Handles ApiRequest results for StarListFragment. A non-empty body is parsed only while the
 * fragment is attached. A failure shows the error view in state 3, otherwise hides the loading
 * state, with a network-error toast in refresh state 1. Both paths stop the refresh indicator and
 * set loadState to 4, which the hourly reload in setUserVisibleHint requires.
 */
package com.privetix.android.fragment2;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.net.ApiRequest;
import com.privetix.android.util.Logger;

import org.apache.http.Header;

class StarListRequestCallback implements ApiRequest.DataLoaderListener {
	final StarListFragment fragment;

	StarListRequestCallback(StarListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		Logger.log("MyWebViewFragment", responseString);
		// An empty body, or one arriving after detach, changes no views; only the indicator and
		// the state below are reset.
		if (fragment.isAdded() && responseString != null
				&& !"".equals(responseString)) {
			fragment.parseResponse(responseString);
		}
		fragment.refreshView.onRefreshComplete();
		fragment.loadState = 4;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Logger.log("MyWebViewFragment", "onFailure:" + error.getMessage());
		if(fragment.isAdded()) {
			if (fragment.loadState == 3) {
				fragment.showErrorView();
			} else {
				if(fragment.loadState == 1) {
					Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.netword_error), Toast.LENGTH_SHORT).show();
				}
				fragment.showLoadingState(false);
			}
		}
		fragment.refreshView.onRefreshComplete();
		fragment.loadState = 4;
	}

}
