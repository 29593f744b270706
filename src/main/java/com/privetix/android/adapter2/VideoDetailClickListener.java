/*
 * Opens the detail screen for a tapped video row, choosing the screen by the video's game and the
 * Android version. Videos of game "52350" open LieyouActivity on a rewritten page URL; all others
 * pass the whole VideoInfo to VideoDetailActivity, or to VideoDetailActivity2 below API level 14.
 */
package com.privetix.android.adapter2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.VideoDetailActivity;
import com.privetix.android.activity.VideoDetailActivity2;
import com.privetix.android.entity.VideoInfo;

class VideoDetailClickListener implements View.OnClickListener {
	final IdolInfoAdapter adapter;

	VideoDetailClickListener(IdolInfoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {

		try {
			VideoInfo info = (VideoInfo) v.getTag();
			Intent intent = new Intent();
			// gameId must not be null; a NullPointerException here is not caught below.
			if (info.gameId.equals("52350")) {
				intent.setClass(this.adapter.context, LieyouActivity.class);
				// The www host in the page URL is swapped for the lieyou host and "?from=android"
				// is appended.
				intent.putExtra("baseUrl", info.pageUrl.replace("www.privetix.com", "lieyou.privetix.com") + "?from=android");
			} else {
				if (Build.VERSION.SDK_INT >= 14) {
					intent.setClass(this.adapter.context, VideoDetailActivity.class);
					intent.putExtra("VideoInfo", info);
				} else {
					// 适配4.0以下系统的Activity
					intent.setClass(this.adapter.context, VideoDetailActivity2.class);
					intent.putExtra("VideoInfo", info);
				}
			}
			this.adapter.context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Only a missing target activity is caught, and it shows the no_media_player toast.
			Toast.makeText(this.adapter.context, this.adapter.context.getResources().getString(R.string.no_media_player), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
