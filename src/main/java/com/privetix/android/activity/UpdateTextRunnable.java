package com.privetix.android.activity;

import com.privetix.android.ads.AdController;

class UpdateTextRunnable implements Runnable {

    final CreditsTaskActivity activity;

    UpdateTextRunnable(CreditsTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The "" + selects the CharSequence overload; a bare int would be read as a string
        // resource ID.
        activity.totalView.setText("" + activity.currentTab);
        AdController.enabled = false;
    }

}
