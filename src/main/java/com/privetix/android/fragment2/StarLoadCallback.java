/*
 * Receives each star-page load from HttpHelper and passes a non-empty body to parseResponse. On
 * success it closes the refresh with state 4 itself, unless isAutoLoginDisabled() is true, in
 * which case NotifyResponseHandler closes it. On failure it shows the error view for a first load
 * or a toast for a refresh, and always ends the refresh.
 */
package com.privetix.android.fragment2;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.Logger;

import org.apache.http.Header;

 class StarLoadCallback implements HttpHelper.LoadCallback {

	 final StarFragment2 owner;

	StarLoadCallback(StarFragment2 starFragment2) {
		owner = starFragment2;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		Logger.log("StarFragment", result);
		if (null != result && !"".equals(result)) {
			owner.parseResponse(result);
		}

		if (!PrivetixApplication.isAutoLoginDisabled()) {
			owner.refreshView.onRefreshComplete();
			owner.state = 4;
		}
	}

	@Override
	public void onFailure(Throwable error, String data) {

		Logger.log("StarFragment", "onFailure:" + error.getMessage());
		// The view changes are skipped once the fragment is detached, but the refresh is still
		// completed and state reset to 4.
		if (owner.isAdded()) {
			if (owner.state == 3) {
				owner.showErrorView();
			} else {
				if (owner.state == 1)
					Toast.makeText(owner.getActivity(), owner.getResources().getString(R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				owner.showLoading(false);
			}
		}
		owner.refreshView.onRefreshComplete();
		owner.state = 4;
	}
};
