/*
 * Receives ApiRequest results for InfoFragment and passes non-empty replies to handleResponse. On
 * failure it shows the error view or a network toast, depending on state. Both callbacks complete
 * the pull-to-refresh and set state to 4 whether or not the fragment is attached, so a null or
 * empty reply only ends the loading.
 */
package com.privetix.android.fragment2;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.util.Logger;
import com.privetix.android.net.ApiRequest;

import org.apache.http.Header;

class InfoResponseHandler implements ApiRequest.DataLoaderListener {
	final InfoFragment fragment;

	InfoResponseHandler(InfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		Logger.log("WebViewOfInfomationFragment", response);
		// isAdded keeps handleResponse from touching views and resources once the fragment is
		// detached; empty strings never reach the JSON parser.
		if (fragment.isAdded() && response != null && !"".equals(response)) {
			fragment.handleResponse(response);
		}
		fragment.refreshView.onRefreshComplete();
		fragment.state = 4;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Logger.log("WebViewOfInfomationFragment", "onFailure:" + error.getMessage());
		if (fragment.isAdded()) {
			if (fragment.state == 3) {
				fragment.showErrorView();
			} else {
				if (fragment.state == 1) {
					Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				}
				fragment.updateVisibility(false);
			}
		}
		fragment.refreshView.onRefreshComplete();
		fragment.state = 4;
	}
}
