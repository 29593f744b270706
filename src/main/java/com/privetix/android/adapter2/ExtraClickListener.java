/*
 * Forwards a tap to the adapter's dashangListener with the tapped view; when no listener is set,
 * nothing happens.
 */
package com.privetix.android.adapter2;

import android.view.View;

class ExtraClickListener implements View.OnClickListener {
    final VideoDetailListViewAdapter3 adapter;

    ExtraClickListener(VideoDetailListViewAdapter3 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.dashangListener != null) {
            adapter.dashangListener.onDashang(v);
        }
    }
}
