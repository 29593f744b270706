/*
 * Opens the destination for a tapped author entry, read from the clicked view's tag. An entry
 * whose gameId appears in Constants.gameIds counts as a game video and opens ChannelActivity with
 * its gameId and title, except for the first four ids, which open nothing. Any other entry with a
 * non-empty url goes to an ACTION_VIEW intent.
 */
package com.privetix.android.adapter2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.entity.AuthorInfo;
import com.privetix.android.tools.Constants;

// 作者点击监听器
class AuthorClickListener2 implements View.OnClickListener {
	
	final AuthorListAdapter adapter;
	
	AuthorClickListener2(AuthorListAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		AuthorInfo info = (AuthorInfo) v.getTag();
		boolean gameVideo = false;
		// The loop stops at the first matching id.
		for (String s : Constants.gameIds) {
			if (info.gameId.equals(s)) {
				gameVideo = true;

				if(!(Constants.gameIds[0].equals(s) || Constants.gameIds[1].equals(s) || Constants.gameIds[2].equals(s) || Constants.gameIds[3].equals(s))) {
					Intent intent = new Intent(adapter.context, ChannelActivity.class);
					intent.putExtra("gameId", info.gameId);
					intent.putExtra("title", info.title);
					adapter.context.startActivity(intent);
				}

				break;
			}
		}
		if (!gameVideo && !"".equals(info.url)) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(info.url));
				// If no installed app can view the URI, the exception is only printed and the tap
				// does nothing.
				adapter.context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
