/*
 * Loads the related-asset list for the current video. It sets tabIndex to 3 and hands access$3400
 * an address built from the video's id and gameId.
 */
package com.privetix.android.activity;

import com.privetix.android.adapter2.VideoDetailListViewAdapter3;

class RelatedAssetListener implements VideoDetailListViewAdapter3.OnCollectionListener {
  final VideoDetailActivity activity;

  RelatedAssetListener(VideoDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCollect() {
    this.activity.tabIndex = 3;
    String url = "http://www.videosite.example/api/videoApp_action-xifenAssetRelative_cid-" + this.activity.videoInfo.id + "_gameid-" + this.activity.videoInfo.gameId + ".html";

    VideoDetailActivity.access$3400(this.activity, url);
  }
}
