/*
 * Handles taps on recommendation views whose tag is a RecommendInfo, using SharePanel's context. A
 * title equal to one of Constants.gameNames counts as a game: names after the fourth open
 * ChannelActivity with the gameId and title, and the first four do nothing. A title that matches
 * no game opens its url with an ACTION_VIEW intent, but only when the url is not empty.
 */
package com.privetix.android.adapter2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.entity.RecommendInfo;
import com.privetix.android.tools.Constants;

class RecommendClickListener implements View.OnClickListener {
    final SharePanel panel;

    RecommendClickListener(SharePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        RecommendInfo mRInfo = (RecommendInfo) v.getTag();

        boolean hasGame = false;
        for (String aB : Constants.gameNames) {
            if (mRInfo.title.equals(aB)) {
                hasGame = true;
                // the first four entries get no channel page
                if (!Constants.gameNames[0].equals(aB)
                        && !Constants.gameNames[1].equals(aB)
                        && !Constants.gameNames[2].equals(aB)
                        && !Constants.gameNames[3].equals(aB)) {
                    Intent mIntent = new Intent(panel.context, ChannelActivity.class);
                    mIntent.putExtra("gameId", mRInfo.gameId);
                    mIntent.putExtra("title", mRInfo.title);
                    panel.context.startActivity(mIntent);
                }
                // Stops at the first matching name, so a duplicated name cannot start two
                // activities.
                break;
            }
        }
        // A game title never falls through to the url, even when no channel page was opened for
        // it.
        if (!hasGame && !"".equals(mRInfo.url)) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(mRInfo.url);
                intent.setData(uri);
                panel.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
