package com.privetix.android.tools.thirdParty;

import android.app.Activity;

import com.privetix.android.base.PrivetixApplication;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UmengShareUtils {

	/**
	 * Offers every share platform in the share panel of the app's share service.
	 */
	public static void initAllPlatforms(Activity activity) {
		PrivetixApplication.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
	}
}
