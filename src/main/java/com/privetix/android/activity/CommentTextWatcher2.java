/*
 * Keeps the send button on the second video detail screen in step with its comment box, enabling
 * it only while the text has non-whitespace content.
 */
package com.privetix.android.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class CommentTextWatcher2 implements TextWatcher {
  final VideoDetailActivity2 activity;

  CommentTextWatcher2(VideoDetailActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Whitespace-only input such as a lone tab trims to empty and disables the button. The value
    // -1 gives the enabled button opaque white text.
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
