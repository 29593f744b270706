/*
 * An HTTP response handler that keeps the library's default callbacks and only holds an adapter.
 */
package com.privetix.android.adapter2;

import com.loopj.android.http.AsyncHttpResponseHandler;

class EmptyResponseHandler extends AsyncHttpResponseHandler {

	final VideoDetailListViewAdapter3 adapter;

	EmptyResponseHandler(VideoDetailListViewAdapter3 adapter) {
		this.adapter = adapter;
	}
}
