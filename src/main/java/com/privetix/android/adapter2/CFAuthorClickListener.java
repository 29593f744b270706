/*
 * Opens AuthorActivity for a tapped author area. The view's tag must be the row's CFInfo, and its
 * bid and nickname go out as the "bid" and "title" extras.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.entity.CFInfo;

class CFAuthorClickListener implements View.OnClickListener {
	final CFInfoAdapter adapter;

	CFAuthorClickListener(CFInfoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		CFInfo info = (CFInfo) v.getTag();

		Intent intent = new Intent(adapter.context, AuthorActivity.class);
		intent.putExtra("bid", info.bid);
		intent.putExtra("title", info.nickname);
		adapter.context.startActivity(intent);
	}
}
