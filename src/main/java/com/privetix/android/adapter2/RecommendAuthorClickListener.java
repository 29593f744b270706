/*
 * Shared click handler for the author area of SharePanel cards. It reads the RecommendInfo stored
 * as the clicked view's tag, so that tag must be set, and opens AuthorActivity with its bid and
 * its nickname as title.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.entity.RecommendInfo;

class RecommendAuthorClickListener implements View.OnClickListener {
	final SharePanel panel;

	RecommendAuthorClickListener(SharePanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		RecommendInfo info = (RecommendInfo) v.getTag();
		Intent intent = new Intent(panel.context, AuthorActivity.class);
		intent.putExtra("bid", info.bid);
		intent.putExtra("title", info.nickname);
		panel.context.startActivity(intent);
	}
}
