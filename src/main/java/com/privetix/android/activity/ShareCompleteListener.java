/*
 * Share-result listener whose start and completion callbacks both do nothing, so share outcomes
 * are not acted on.
 */
package com.privetix.android.activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ShareCompleteListener implements SocializeListeners.SnsPostListener {
  final VideoDetailActivity activity;

  ShareCompleteListener(VideoDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
  }

  @Override
  public void onStart() {
  }
}
