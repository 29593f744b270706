/*
 * Handles a tap on the player's ad dialog. It reports the click for the current adInfo, sets
 * adClicked, closes the dialog and clears pausedForPopup.
 */
package com.privetix.android.activity;

import android.view.View;

import com.privetix.android.tools.thirdParty.AdControler;

class ShareClickListener implements View.OnClickListener {

    final FullScreenVideoPlayActivity activity;

    ShareClickListener(FullScreenVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AdControler.getInstance().onAdClick(activity, activity.adInfo, "FullScreenVideoPlayActivity");
        // adClicked and pausedForPopup are read again by VideoSurfaceCallback when the surface is
        // created.
        activity.adClicked = true;
        activity.adDialog.dismiss();
        activity.pausedForPopup = false;
    }

}
