/*
 * Item click listener for LiveShowActivity2's comment list that only writes a log line; a click
 * causes no other action here.
 */
package com.privetix.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.privetix.android.util.Logger;

class LiveShowItemClickListener implements AdapterView.OnItemClickListener {
    final LiveShowActivity2 activity;

    LiveShowItemClickListener(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Logger.log("VideoDetailActivity2", "PinnedSectionListView onItemClick");
    }

}
