/*
 * Receives the HTTP result of AnchorFragment.requestPage. Depending on the fragment's state, it
 * passes parsed items to updateList, shows the error view or stops the loading indicators. Both
 * callbacks set state to 4 at the end, even when the fragment is detached, which lets later
 * refreshes start.
 */
package com.privetix.android.fragment2;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.entity.AnchorInfo;
import com.privetix.android.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

class AnchorResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final AnchorFragment owner;

	AnchorResponseHandler(AnchorFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, String response) {
		super.onSuccess(statusCode, response);
		Logger.log("AnchorFragment", response);
		// isAdded keeps view and resource access from running once the fragment is detached; a
		// null or empty body only resets state.
		if (owner.isAdded() && response != null) {
			try {
				if (!"".equals(response)) {
					JSONArray items = new JSONArray(response);
					// The array is built here only to test for emptiness, and parseAnchors parses
					// the same text again. An empty array is ignored in state 0, shows the error
					// view in state 3 and stops the spinner in state 1.
					if (items.length() > 0) {
						ArrayList<AnchorInfo> anchors = owner.parseAnchors(response);
						owner.updateList(anchors);
						owner.updateVisibility(false);
					} else {
						if (owner.state != 0) {
							if (owner.state == 3) {
								owner.showErrorView();
							} else if (owner.state == 1) {
								owner.updateVisibility(false);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (owner.state == 3) {
					owner.showErrorView();
				}
			}

		}
		owner.state = 4;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		Logger.log("AnchorFragment", "onFailure:" + error);
		if (owner.isAdded()) {
			if (owner.state == 3) {
				owner.showErrorView();
			} else {
				if (owner.state == 1) {
					Toast.makeText(owner.getActivity(), owner.getResources().getString(R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				}
				owner.updateVisibility(false);
			}
		}
		owner.state = 4;
	}
}
