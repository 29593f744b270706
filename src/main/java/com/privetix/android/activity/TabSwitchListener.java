/*
 * Reacts to the adapter's onFullScreen callback by hiding the comment layout, removing list
 * dividers and filling itemList with related videos. Cached relatedVideoList entries replace the
 * current items at once. With no cache and loadState 4, loadState becomes 3 and loadUrlList
 * requests the list for the current video id and game id. Whenever the cache is empty, the adapter
 * is refreshed.
 */
package com.privetix.android.activity;

import com.privetix.android.adapter2.VideoDetailListViewAdapter3;
import com.privetix.android.util.Logger;

class TabSwitchListener implements VideoDetailListViewAdapter3.OnFullScreenListener {
    final VideoDetailListViewAdapter3 adapter;
    final VideoDetailActivity activity;

    TabSwitchListener(VideoDetailActivity activity, VideoDetailListViewAdapter3 adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onFullScreen() {
        Logger.log("VideoDetailActivity", "tab1Click");
        this.activity.commentLayout.setVisibility(8);
        this.activity.listView.setDividerHeight(0);
        if (this.activity.relatedVideoList.size() > 0) {
            this.activity.clearItems();
            this.activity.itemList.addAll(this.activity.relatedVideoList);
        } else {
            if (this.activity.loadState == 4) {
                this.activity.loadState = 3;
                this.activity.loadUrlList("http://www.videosite.example/api/mobileApp_action-xifenAssetRelative_cid-" + this.activity.videoInfo.id + "_gameid-" + this.activity.videoInfo.gameId + ".html");
            }
            this.adapter.notifyDataSetChanged();
        }
    }
}
