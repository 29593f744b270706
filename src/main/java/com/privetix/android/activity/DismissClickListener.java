/*
 * Closes the video player's ad dialog. It reads adDialog at click time, so it dismisses whichever
 * dialog that field holds then.
 */
package com.privetix.android.activity;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final FullScreenVideoPlayActivity activity;
    
    DismissClickListener(FullScreenVideoPlayActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.adDialog.dismiss();
    }
    
}
