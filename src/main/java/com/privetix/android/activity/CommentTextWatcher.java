/*
 * Keeps the comment send button in step with the input box: the button is enabled only while the
 * text has non-whitespace content.
 */
package com.privetix.android.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class CommentTextWatcher implements TextWatcher {
  final VideoDetailActivity activity;

  CommentTextWatcher(VideoDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Trimming first means input such as three spaces still disables the button. The value -1 sets
    // opaque white for the enabled state.
    if (TextUtils.isEmpty(s.toString().trim())) {
      this.activity.commentButton.setTextColor(-10048806);
      this.activity.commentButton.setEnabled(false);
    } else {
      this.activity.commentButton.setTextColor(-1);
      this.activity.commentButton.setEnabled(true);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
