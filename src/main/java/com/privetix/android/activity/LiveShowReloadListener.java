/*
 * Reload callback from LiveShowReplyAdapter that requests the comments again through
 * activity.loadComments, without changing loadState.
 */
package com.privetix.android.activity;

import com.privetix.android.adapter2.LiveShowReplyAdapter;

class LiveShowReloadListener implements LiveShowReplyAdapter.ReloadListener {
    final LiveShowActivity2 activity;

    LiveShowReloadListener(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onReload() {
        activity.loadComments();
    }
}
