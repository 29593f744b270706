/*
 * Reacts when the adapter switches videos. It always hides the back-to-top button. For a different
 * id it also makes the new video current, rebuilds the exit dialog, points the comment request at
 * the new id and reloads the list the adapter shows.
 */
package com.privetix.android.activity;

import com.privetix.android.adapter2.VideoDetailListViewAdapter3;
import com.privetix.android.entity.VideoInfo;

class VideoChangeListener implements VideoDetailListViewAdapter3.OnVideoChangedListener {
  final VideoDetailActivity activity;
  final VideoDetailListViewAdapter3 adapter;

  VideoChangeListener(VideoDetailActivity activity, VideoDetailListViewAdapter3 adapter) {
    this.activity = activity;
    this.adapter = adapter;
  }

  @Override
  public void onVideoChanged(VideoInfo oldVideoInfo, VideoInfo newVideoInfo) {
    this.activity.backToTopButton.setVisibility(8);
    // The same id changes nothing further, so reselecting the current video leaves the loaded
    // lists alone.
    if (!oldVideoInfo.id.equals(newVideoInfo.id)) {
      this.activity.videoInfo = newVideoInfo;
      this.activity.initExitDialog2();
      String aimCommentUrl = "http://www.videosite.example/api/videoApp.php?action=getComment&key=YOUR_API_KEY&type=2&cid=" + this.activity.videoInfo.id;

      this.activity.commentRequest.setUrl(aimCommentUrl);
      int type = this.adapter.listType;
      this.activity.tabIndex = 3;
      // List type 3 reloads comments and type 2 fetches related assets; any other type only
      // receives the new state.
      switch (type) {
      case 3:
        this.activity.selectTabThree();
        break;
      case 2:
        this.activity.tabIndex = 3;
        String relatedUrl = "http://www.videosite.example/api/videoApp_action-xifenAssetRelative_cid-" + this.activity.videoInfo.id + "_gameid-" + this.activity.videoInfo.gameId + ".html";

        VideoDetailActivity.access$3400(this.activity, relatedUrl);
      }
    }
  }
}
