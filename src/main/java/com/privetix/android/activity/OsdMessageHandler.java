/*
 * Drives the video player's on-screen text from messages. what 0 hides and clears the text, what 1
 * shows the string form of msg.obj, and any other code is ignored.
 */
package com.privetix.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class OsdMessageHandler extends Handler {

    final FullScreenVideoPlayActivity activity;
    
    OsdMessageHandler(FullScreenVideoPlayActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // While osdHidden is set, every message is dropped and the text keeps its current state.
        if (activity.osdHidden) {
            return;
        }
        switch (msg.what) {
        case 0:
            activity.osdText.setVisibility(View.GONE);
            activity.osdText.setText("");
            break;
        case 1:
            activity.osdText.setVisibility(View.VISIBLE);
            // For what 1, msg.obj must be non-null, since toString is called on it.
            activity.osdText.setText(msg.obj.toString());
            break;

        default:
            break;
        }

    }
    
}
