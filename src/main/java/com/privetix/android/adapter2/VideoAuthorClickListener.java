/*
 * Opens an author page for the VideoInfo stored as the clicked view's tag. When zhanwai equals "1"
 * it opens ZhanwaiAuthorActivity with the author name, userVideo and bid, but only if userVideo is
 * non-empty; otherwise the tap is only logged. Any other video opens AuthorActivity with its bid,
 * author name, gameId and assetId.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.activity.ZhanwaiAuthorActivity;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.Logger;

class VideoAuthorClickListener implements View.OnClickListener {
    final StaggeredGridAdapter adapter;

    VideoAuthorClickListener(StaggeredGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        VideoInfo info = (VideoInfo) v.getTag();
        // Equality with "1" alone decides this branch; a null or empty zhanwai goes to
        // AuthorActivity.
        if (!TextUtils.isEmpty(info.zhanwai) && "1".equals(info.zhanwai)) {
            if (TextUtils.isEmpty(info.userVideo)) {
                Logger.error(adapter.logTag, "TextUtils.isEmpty(info.uservideo)");
            } else {
                Logger.debug(adapter.logTag, "is zhanwai video");
                Intent pintent = new Intent(adapter.context, ZhanwaiAuthorActivity.class);
                pintent.putExtra("title", info.authorName);
                pintent.putExtra("uservideo", info.userVideo);
                pintent.putExtra("bid", info.bid);
                adapter.context.startActivity(pintent);
            }
        } else {
            Intent pintent = new Intent(adapter.context, AuthorActivity.class);
            pintent.putExtra("bid", info.bid);
            pintent.putExtra("title", info.authorName);
            pintent.putExtra("gameid", info.gameId);
            pintent.putExtra("assetid", info.assetId);
            adapter.context.startActivity(pintent);
        }
    }
}
