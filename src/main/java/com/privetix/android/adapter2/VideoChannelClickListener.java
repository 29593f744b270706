/*
 * Opens the channel page of a tapped row's game, sending the game id and name from the VideoInfo
 * tag to ChannelActivity.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.entity.VideoInfo;

class VideoChannelClickListener implements View.OnClickListener {
	final IdolInfoAdapter adapter;

	VideoChannelClickListener(IdolInfoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The tag is set to the bound VideoInfo by IdolInfoAdapter.getView on gameView.
		VideoInfo info = (VideoInfo) v.getTag();
		Intent intent = new Intent(this.adapter.context, ChannelActivity.class);
		intent.putExtra("gameId", info.gameId);
		intent.putExtra("title", info.gameName);
		this.adapter.context.startActivity(intent);
	}
}
