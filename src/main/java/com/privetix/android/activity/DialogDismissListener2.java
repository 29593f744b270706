/*
 * Click handler that dismisses the dialog it was built with and does nothing else.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener2 implements View.OnClickListener {
  final VideoDetailActivity2 activity;
  final Dialog dialog;

  DialogDismissListener2(VideoDetailActivity2 activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    this.dialog.dismiss();
  }
}
