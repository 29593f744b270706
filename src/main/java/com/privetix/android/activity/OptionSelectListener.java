/*
 * Records the picked option by using the checked view ID as an index into the options array.
 * Button IDs must therefore fall within the array's bounds, starting from zero.
 */
package com.privetix.android.activity;

import android.widget.RadioGroup;

class OptionSelectListener implements RadioGroup.OnCheckedChangeListener {

    final OptionPickerActivity activity;

    OptionSelectListener(OptionPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.selectedOption = activity.options[checkedId];
    }

}
