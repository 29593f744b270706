/*
 * HttpHelper callback for GanhuoFragment2. A non-empty body is passed to parseResponse. A failure
 * shows the error layout on a first load and a network-error toast on a refresh. Both paths end by
 * stopping the pull indicator and setting loadState to 4.
 */
package com.privetix.android.fragment2;

import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.Logger;

import org.apache.http.Header;

class GanhuoResponseHandler implements HttpHelper.LoadCallback {

	final GanhuoFragment2 fragment;

	GanhuoResponseHandler(GanhuoFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		Logger.log("GanhuoFragment", content);
		// A null or empty body skips parsing, and a first load shows the error layout; the fragment
		// still returns to idle (4).
		if (content != null && !"".equals(content)) {
			fragment.parseResponse(content);
		} else if (fragment.loadState == 3) {
			fragment.showNetworkError();
		}
		// The reset comes after parseResponse because parseResponse reads loadState to choose
		// between replacing and appending.
		fragment.refreshLayout.onRefreshComplete();
		fragment.loadState = 4;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Logger.log("GanhuoFragment", (new StringBuilder()).append("onFailure:")
				.append(error.getMessage()).toString());
		if (fragment.isAdded()) {
			if (fragment.loadState == 3) {
				fragment.showNetworkError();
			} else {
				if (fragment.loadState == 1) {
					Toast.makeText(
							fragment.getActivity(),
							fragment.getResources().getString(R.string.netword_error),
							Toast.LENGTH_SHORT).show();
				}
				fragment.setLoadingVisible(false);
			}
		}
		fragment.refreshLayout.onRefreshComplete();
		fragment.loadState = 4;
	}

}
