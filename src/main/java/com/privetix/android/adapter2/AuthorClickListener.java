/*
 * Opens AuthorActivity for the AnchorInfo stored as the clicked view's tag, passing its bid and
 * name as the "bid" and "title" extras and starting it from AnchorAdapter's context.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.entity.AnchorInfo;

class AuthorClickListener implements View.OnClickListener {
    final AnchorAdapter adapter;

    AuthorClickListener(AnchorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must be an AnchorInfo, or the cast throws ClassCastException.
        AnchorInfo mAnchorInfo = (AnchorInfo) v.getTag();
        Intent mIntent = new Intent(adapter.context, AuthorActivity.class);
        mIntent.putExtra("bid", mAnchorInfo.bid);
        mIntent.putExtra("title", mAnchorInfo.name);
        adapter.context.startActivity(mIntent);
    }
}
