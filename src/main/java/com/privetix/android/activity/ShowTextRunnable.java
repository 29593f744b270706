/*
 * Carries one string and, when run, passes it with the activity to
 * FullScreenVideoPlayActivity.access$3000 on whichever thread runs it.
 */
package com.privetix.android.activity;

class ShowTextRunnable implements Runnable {

    final FullScreenVideoPlayActivity activity;
    final String text;
    
    ShowTextRunnable(FullScreenVideoPlayActivity activity, String text){
        this.activity = activity;
        this.text = text;
    }
    
    @Override
    public void run() {
        FullScreenVideoPlayActivity.access$3000(activity, text);
    }
    
}
