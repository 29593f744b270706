package com.privetix.android.util;

import android.content.Context;
import android.content.Intent;

import com.privetix.android.activity.VideoPlayActivity;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.tools.VideoPlayControl;

/**
 * Opens a video from a list item: its detail page, or in compact mode straight in the player.
 */
public class VideoLauncher {

    public static void playVideo(Context context, VideoInfo info) {
        VideoPlayControl.gotoVideoDetailPage(context, info);
    }

    public static void playVideoUrl(Context context, String title, String url) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("flv", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Loads the card with this video id and opens its detail page. The detail page is the only
     * target for a card id, so compact mode changes nothing here.
     */
    public static void openVideoPage(Context context, String videoId, boolean compact) {
        VideoPlayControl.playVideoViaVideoId(context, videoId);
    }
}
