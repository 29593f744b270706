/*
 * Shared click handler for a card's cover and title. It reads the RecommendInfo from the clicked
 * view's tag and starts VideoPlayActivity with that item's flv, title, adwords, quality and
 * infoFile as extras.
 */
package com.privetix.android.adapter2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.VideoPlayActivity;
import com.privetix.android.entity.RecommendInfo;

class RecommendPlayClickListener implements View.OnClickListener {
	final SharePanel panel;

	RecommendPlayClickListener(SharePanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		try {
			RecommendInfo info = (RecommendInfo) v.getTag();
			Intent intent = new Intent();
			intent.setClass(panel.context, VideoPlayActivity.class);
			intent.putExtra("flv", info.flv);
			intent.putExtra("title", info.title);
			intent.putExtra("videoIntroduction", info.adwords);
			intent.putExtra("quality", info.quality);
			intent.putExtra("infoFile", info.infoFile);
			panel.context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(panel.context, panel.context.getResources().getString(R.string.no_media_player),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
