/*
 * Runnable that reports one push message as clicked to the Umeng tracker. It reaches the
 * application context through the handler that created it, and PushMessageHandler posts it to the
 * main looper.
 */
package com.privetix.android.base;

import com.umeng.message.UTrack;

class ClickTrackTask implements Runnable {

    final PushMessageHandler pushHandler;
    final com.umeng.message.entity.UMessage message;

    ClickTrackTask(PushMessageHandler pushHandler, com.umeng.message.entity.UMessage message) {
        this.pushHandler = pushHandler;
        this.message = message;
    }

    @Override
    public void run() {
        UTrack.getInstance(pushHandler.application.getApplicationContext()).trackMsgClick(message);
    }
};
