package com.privetix.android.adapter2;

import com.c.a.a.e;

/**
 * Overrides nothing, so every callback keeps the behavior inherited from e.
 */
class EmptyResponseHandler extends e {

	final VideoDetailListViewAdapter3 adapter;

	EmptyResponseHandler(VideoDetailListViewAdapter3 adapter) {
		this.adapter = adapter;
	}
}
