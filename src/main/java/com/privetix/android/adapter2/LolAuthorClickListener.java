/*
 * Opens the author page for a tapped LOL card, passing the author id and name of the LOLInfo
 * stored in the view's tag to AuthorActivity.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.entity.LOLInfo;

class LolAuthorClickListener implements View.OnClickListener {
	final LolInfoAdapter adapter;

	LolAuthorClickListener(LolInfoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The tag is set to the bound LOLInfo by LolInfoAdapter.getView on every bind.
		LOLInfo info = (LOLInfo) v.getTag();

		Intent intent = new Intent(adapter.context, AuthorActivity.class);
		intent.putExtra("bid", info.authorId);
		intent.putExtra("title", info.authorName);
		adapter.context.startActivity(intent);
	}
}
