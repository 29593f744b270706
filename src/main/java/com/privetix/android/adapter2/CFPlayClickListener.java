/*
 * Starts VideoPlayActivity for a tapped video. The view's tag must be a CFInfo, whose flv, title,
 * adwords (as "videoIntroduction"), quality and infoFile become intent extras. When no activity
 * can take the intent, a no_media_player toast is shown instead.
 */
package com.privetix.android.adapter2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.VideoPlayActivity;
import com.privetix.android.entity.CFInfo;

class CFPlayClickListener implements View.OnClickListener {
	final CFInfoAdapter adapter;

	CFPlayClickListener(CFInfoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		try {
			// A tag that is not a CFInfo throws ClassCastException, which the catch below does not
			// handle.
			CFInfo info = (CFInfo) v.getTag();

			Intent intent = new Intent();
			intent.setClass(adapter.context, VideoPlayActivity.class);
			intent.putExtra("flv", info.flv);
			intent.putExtra("title", info.title);
			intent.putExtra("videoIntroduction", info.adwords);
			intent.putExtra("quality", info.quality);
			intent.putExtra("infoFile", info.infoFile);

			adapter.context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.no_media_player),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
