/*
 * Click listener that closes the credits task screen by calling finish on the activity it was
 * built with.
 */
package com.privetix.android.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener{

    final CreditsTaskActivity activity;
    
    FinishClickListener(CreditsTaskActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.finish();
    }
    
}
