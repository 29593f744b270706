/*
 * On click, closes the dialog and opens LieyouActivity on the idol home page for the stored bid,
 * passing the page URL as the baseUrl extra. The URL also carries a t parameter set to the current
 * time in milliseconds, so clicks at different moments build different URLs.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class IdolPageClickListener implements View.OnClickListener {
    final String bid;
    final VideoDetailActivity activity;
    final Context context;
    final Dialog dialog;

    IdolPageClickListener(VideoDetailActivity activity, Dialog dialog, String str, Context context) {
        this.activity = activity;
        this.dialog = dialog;
        this.bid = str;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        String url = "http://m.videosite.example/mobile/home.php?action=idol&bid=" + this.bid + "&from=android&aipaiMobile=1&t=" + System.currentTimeMillis();
        Intent intent = new Intent(this.context, LieyouActivity.class);
        intent.putExtra("baseUrl", url);
        this.activity.startActivity(intent);
    }
}
