/*
 * On click, opens LieyouActivity on the paidan page for the stored bid, passing the page URL as
 * baseUrl and a single space as the title extra. The dialog is dismissed only after the activity
 * has been started. Unlike the idol page link, this URL carries no time parameter.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class PaidanLinkClickListener implements View.OnClickListener {
    final String bid;
    final VideoDetailActivity activity;
    final Context context;
    final Dialog dialog;

    PaidanLinkClickListener(VideoDetailActivity activity, String str, Context context, Dialog dialog) {
        this.activity = activity;
        this.bid = str;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String url = "http://m.videosite.example/mobile/home.php?action=paidan&bid=" + this.bid + "&from=android&privetixMobile=1";
        Intent intent = new Intent(this.context, LieyouActivity.class);
        intent.putExtra("title", " ");
        intent.putExtra("baseUrl", url);
        activity.startActivity(intent);
        this.dialog.dismiss();
    }
}
