/*
 * Closes the dialog and opens the idol's page for the stored bid in LieyouActivity. The built
 * address is passed as the "baseUrl" extra.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class IdolPageClickListener2 implements View.OnClickListener {
  final VideoDetailActivity2 activity;
  final Dialog dialog;
  final String bid;
  final Context context;

  IdolPageClickListener2(VideoDetailActivity2 activity, Dialog dialog, String bid, Context context) {
    this.activity = activity;
    this.dialog = dialog;
    this.bid = bid;
    this.context = context;
  }

  @Override
  public void onClick(View v) {
    this.dialog.dismiss();
    // The current time in milliseconds is appended as t, so each opened address differs from the
    // previous one.
    String idolUrl = "http://m.videosite.example/mobile/home.php?action=idol&bid=" + this.bid + "&from=android&appMobile=1&t=" + System.currentTimeMillis();

    Intent intent = new Intent(this.context, LieyouActivity.class);
    intent.putExtra("baseUrl", idolUrl);
    this.activity.startActivity(intent);
  }
}
