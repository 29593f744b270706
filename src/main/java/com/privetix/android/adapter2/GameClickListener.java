package com.privetix.android.adapter2;

import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.entity.VideoInfo;

/**
 * Opens the channel of the tapped game tag. The tag's tag must hold the item's VideoInfo.
 */
class GameClickListener implements View.OnClickListener {
	final StaggeredGridAdapter adapter;

	GameClickListener(StaggeredGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		VideoInfo info = (VideoInfo) v.getTag();
		Intent intent = new Intent(adapter.context, ChannelActivity.class);
		intent.putExtra("gameId", info.gameId);
		intent.putExtra("title", info.gameName);
		adapter.context.startActivity(intent);
	}
}
