/*
 * Opens the author page for a tapped video row, sending the author id as "bid" and the author name
 * as "title" to AuthorActivity.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.entity.VideoInfo;

class VideoAuthorClickListener2 implements View.OnClickListener {
	final IdolInfoAdapter adapter;

	VideoAuthorClickListener2(IdolInfoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The tag is set to the bound VideoInfo by IdolInfoAdapter.getView on authorContainer.
		VideoInfo info = (VideoInfo) v.getTag();

		Intent intent = new Intent(this.adapter.context, AuthorActivity.class);
		intent.putExtra("bid", info.authorId);
		intent.putExtra("title", info.authorName);
		this.adapter.context.startActivity(intent);
	}
}
