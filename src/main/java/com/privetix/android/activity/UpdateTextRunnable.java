/*
 * Writes currentTab, as text, into totalView and then clears AdControler.updateCntFlag, so the
 * flag drops only after the label is set.
 */
package com.privetix.android.activity;

import com.privetix.android.tools.thirdParty.AdControler;

class UpdateTextRunnable implements Runnable {

    final CreditsTaskActivity activity;

    UpdateTextRunnable(CreditsTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.totalView.setText("" + activity.currentTab);
        AdControler.updateCntFlag = false;
    }

}
