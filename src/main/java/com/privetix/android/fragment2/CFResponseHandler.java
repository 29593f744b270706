/*
 * Handles the reply to one CFListFragment page request, choosing view updates by the fragment's
 * state at that moment. A non-empty JSON array goes through parseList, updateList and showLoading;
 * an empty, invalid or failed reply shows the error view for a first load (3) and stops the
 * spinner, with a toast in some cases, for a refresh (1). Each callback ends by setting state to 4
 * so refresh can run again.
 */
package com.privetix.android.fragment2;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.entity.CFInfo;
import com.privetix.android.util.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

class CFResponseHandler extends AsyncHttpResponseHandler{
	
	final CFListFragment fragment;
	
	CFResponseHandler(CFListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);
		Logger.log("CFFragment", content);
		// A detached fragment gets no view changes, but state is still set to 4.
		if (fragment.isAdded() && content != null) {
			try {
				if (!"".equals(content)) {
					// This parse only checks for items; parseList parses the text again to build
					// them.
					JSONArray array = new JSONArray(content);
					if (array != null && array.length() > 0) {
						ArrayList<CFInfo> list = fragment.parseList(content);
						fragment.updateList(list);
						fragment.showLoading(false);
					} else {
						// An empty page while appending (state 0) is left without any change.
						if (fragment.state != 0) {
							if (fragment.state == 3) {
								fragment.showErrorView();
							} else if (fragment.state == 1) {
								fragment.showLoading(false);
							}
						}
					}
				} else if (fragment.state == 3) {
					fragment.showErrorView();
				} else if (fragment.state == 1) {
					fragment.showLoading(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Invalid JSON is handled like a network failure: error view on a first load,
				// toast and stopped spinner on a refresh.
				if (fragment.state == 3) {
					fragment.showErrorView();
				} else if (fragment.state == 1) {
					Toast.makeText(
							fragment.getActivity(),
							fragment.getResources().getString(
									R.string.netword_error), Toast.LENGTH_SHORT)
							.show();
					fragment.showLoading(false);
				}
			}
		}
		// Always reset, even when detached, so the next refresh is accepted.
		fragment.state = 4;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		Logger.log("CFFragment", "onFailure:" + error);
		if (fragment.isAdded()) {
			if (fragment.state == 3) {
				fragment.showErrorView();
			} else {
				// Only a refresh shows the network-error toast; a failed append is silent.
				if (fragment.state == 1) {
					Toast.makeText(
							fragment.getActivity(),
							fragment.getResources().getString(
									R.string.netword_error), Toast.LENGTH_SHORT)
							.show();
				}
				// No effect in state 0, since showLoading reacts only to states 1 and 3.
				fragment.showLoading(false);
			}
		}
		fragment.state = 4;
	}
	
}
