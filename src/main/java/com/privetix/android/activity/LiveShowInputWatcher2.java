/*
 * Keeps LiveShowActivity2's send button disabled while the input is empty or only whitespace. Once
 * real text appears, it enables the button with a different text color.
 */
package com.privetix.android.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class LiveShowInputWatcher2 implements TextWatcher {
    final LiveShowActivity2 activity;

    LiveShowInputWatcher2(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 此时s.toString()为变化后的字符串
        String content = s.toString().trim();
        // "  hi " trims to "hi" and enables sending; "   " trims to "" and disables it. Only the
        // final text matters, so the two other callbacks stay empty.
        if (TextUtils.isEmpty(content)) {
            activity.sendButton.setTextColor(0xff66aada);
            activity.sendButton.setEnabled(false);
        } else {
            activity.sendButton.setTextColor(0xffffffff);
            activity.sendButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
