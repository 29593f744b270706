/*
 * Handles the HTTP response for LOLFragment.loadPage: it checks for a non-empty JSON array, passes
 * the parsed items to updateList, and drives the loading and error views from the fragment's
 * state. Every path ends by setting state to 4, which re-enables manual and deferred refresh.
 */
package com.privetix.android.fragment2;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.entity.LOLInfo;
import com.privetix.android.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

class LOLRequestCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
	final LOLFragment fragment;

	LOLRequestCallback(LOLFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, String responseString) {
		super.onSuccess(statusCode, responseString);
		Logger.log("LOLFragment", responseString);
		// Only handled while attached and with a non-null body; otherwise only the state reset
		// below runs.
		if (fragment.isAdded() && responseString != null) {
			try {
				if (!"".equals(responseString)) {
					// The body is parsed here only to check its length; parseLOLInfos parses it
					// again to build the items.
					JSONArray jsonarry = new JSONArray(responseString);
					if (jsonarry != null && jsonarry.length() > 0) {
						ArrayList<LOLInfo> lolinfos = fragment.parseLOLInfos(responseString);
						fragment.updateList(lolinfos);
						fragment.setLoading(false);
					} else {
						if (fragment.state != 0) { // not load more data
							if (fragment.state == 3) // init
								fragment.showErrorView();
							else if (fragment.state == 1) // header
								fragment.setLoading(false);
						}
					}
				} else {
					showLoadError();
				}
			} catch (JSONException e1) {
				// Malformed JSON is handled like an empty body: error view on first load,
				// otherwise the loading indicator is cleared.
				e1.printStackTrace();
				showLoadError();
			}
		}
		fragment.state = 4;
	}

	@Override
	public void onFailure(Throwable e, String responseString) {
		super.onFailure(e, responseString);
		Logger.log("LOLFragment", "onFailure:" + e);
		// Mirrors HeroRequestCallback: error view on first load, otherwise the loading state is
		// cleared, with a network-error toast on refresh.
		if (fragment.isAdded()) {
			if (fragment.state == 3) 
				fragment.showErrorView();
			else {
				if (fragment.state == 1) 
					Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				fragment.setLoading(false);
			}
		}
		fragment.state = 4;
	}

	/**
	 * Shows no toast; outside a first load it only clears the indicator for the current state.
	 */
	private void showLoadError() {
		if (fragment.state == 3) // init
			fragment.showErrorView();
		else
			fragment.setLoading(false);
	}
}
