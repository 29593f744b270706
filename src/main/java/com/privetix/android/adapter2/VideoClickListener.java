/*
 * Plays the VideoInfo tagged on the clicked card: by title and url alone in compact mode, or as
 * the whole VideoInfo otherwise.
 */
package com.privetix.android.adapter2;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.VideoLauncher;

class VideoClickListener implements View.OnClickListener {
    final StaggeredGridAdapter adapter;

    VideoClickListener(StaggeredGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            VideoInfo info = (VideoInfo) v.getTag();
            if (adapter.compactMode) {
                VideoLauncher.playVideoUrl(adapter.context, info.title, info.url);
            } else {
                VideoLauncher.playVideo(adapter.context, info);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.no_media_player),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

}
