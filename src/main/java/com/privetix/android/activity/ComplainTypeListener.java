/*
 * Keeps the activity's selectedType in step with the checked radio button. It passes the checked
 * view ID straight to complainTypes.get, so complainTypes needs an entry under each button's ID.
 */
package com.privetix.android.activity;

import android.util.Log;
import android.widget.RadioGroup;

class ComplainTypeListener implements RadioGroup.OnCheckedChangeListener {

    final ComplainActivity2 activity;

    ComplainTypeListener(ComplainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.i("点击的Button的 ID==", "" + checkedId);
        activity.selectedType = activity.complainTypes.get(checkedId);
    }
}
