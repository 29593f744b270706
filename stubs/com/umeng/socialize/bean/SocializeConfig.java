// Stands in for the Umeng social share SDK's SocializeConfig.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private SHARE_MEDIA[] platforms = SHARE_MEDIA.values();

	/** No single-sign-on platform is set up here, so no request code has a handler. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	/** The platforms the share panel offers. */
	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
	}
}
