package com.privetix.android.fragment2;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the thread that created the fragment. refreshCode shows the loaded awards, loadMoreCode
 * requests the next page of 30 rows.
 */
class CreditsHandler extends Handler {

	final AwardsFragment fragment;

	CreditsHandler(AwardsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == fragment.refreshCode) {
			fragment.refreshList();
		} else if (msg.what == fragment.loadMoreCode) {
			fragment.loadPage(++fragment.page, 30);
		}
	}
}
